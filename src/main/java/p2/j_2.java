package p2;

import com.fenvozo.glass.GlassFavCb;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import io.realm.Realm;
import io.realm.RealmResults;

/** The catalogue store: one realm holding the movies, series and live channels. */
public class j_2 {
  private static j_2 instance;

  public Realm a = new Realm();

  public static synchronized j_2 v() {
    if (instance == null) instance = new j_2();
    return instance;
  }

  /** Marks the movies of that name as favourites (or not) and reports whether any was found. */
  public void c(String name, boolean fav, GlassFavCb cb) {
    RealmResults<MovieModel> rows = a.where(MovieModel.class).equalTo("name", name).findAll();
    for (MovieModel m : rows) m.is_fav = fav;
    cb.a(!rows.isEmpty());
  }

  /** The same for series. */
  public void d(String name, boolean fav, GlassFavCb cb) {
    RealmResults<SeriesModel> rows = a.where(SeriesModel.class).equalTo("name", name).findAll();
    for (SeriesModel s : rows) s.is_fav = fav;
    cb.a(!rows.isEmpty());
  }
}
