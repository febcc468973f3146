package com.fenvozo.livestore.utils;

import com.fenvozo.glass.GlassFavCb;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import io.realm.Realm;
import io.realm.RealmResults;

/** The catalogue store: one realm holding the movies, series and live channels. */
public class RealmController {
  private static RealmController instance;

  public Realm realm = new Realm();

  public static synchronized RealmController getInstance() {
    if (instance == null) instance = new RealmController();
    return instance;
  }

  /** Marks the movies of that name as favourites (or not) and reports whether any was found. */
  public void setMovieFav(String name, boolean fav, GlassFavCb cb) {
    RealmResults<MovieModel> rows = realm.where(MovieModel.class).equalTo("name", name).findAll();
    for (MovieModel m : rows) m.is_fav = fav;
    cb.onResult(!rows.isEmpty());
  }

  /** The same for series. */
  public void setSeriesFav(String name, boolean fav, GlassFavCb cb) {
    RealmResults<SeriesModel> rows = realm.where(SeriesModel.class).equalTo("name", name).findAll();
    for (SeriesModel s : rows) s.is_fav = fav;
    cb.onResult(!rows.isEmpty());
  }
}
