package com.fenvozo.glass;

import android.content.Context;

import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.fenvozo.livestore.utils.RealmController;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home's shared state, and the catalogue index that TMDB titles are matched against. The
 * index is built from the store on the first lookup and kept until checkPlaylistChange resets it.
 */
public class GlassState {
  /** How long the matched TMDB data ("matched_at" in prefs "glass_cache") stays fresh. */
  public static final long MATCHED_TTL_MS = 6L * 60L * 60L * 1000L;
  /** A year that ends a name, as in "Dune (2021)" or "Dune 2021", but not a name that is a year. */
  private static final Pattern YEAR = Pattern.compile("[\\s(\\[-]*\\b(19\\d{2}|20[0-3]\\d)\\b[)\\]]?\\s*$");

  public static volatile JSONObject heroItem = null;
  public static volatile JSONObject cwItem = null;
  public static volatile JSONArray recentMoviesJson = null;
  public static volatile JSONArray recentSeriesJson = null;
  public static volatile boolean homeNeedsRefresh = false;

  /** Normalised title -> first catalogue item of that title; "WithYear" keys are "title|year". */
  public static volatile Map<String, MovieModel> cachedMovieIndexMap = null;
  public static volatile Map<String, MovieModel> cachedMovieIndexMapWithYear = null;
  public static volatile Map<String, SeriesModel> cachedSeriesIndexMap = null;
  public static volatile Map<String, SeriesModel> cachedSeriesIndexMapWithYear = null;
  /** Every catalogue movie's normalised title, aligned with cachedMovieIndexRefs. */
  public static volatile String[] cachedMovieIndexNames = null;
  public static volatile MovieModel[] cachedMovieIndexRefs = null;

  public static boolean isMatchedCacheFresh(Context ctx) {
    long at = ctx.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).getLong("matched_at", 0L);
    long age = System.currentTimeMillis() - at;
    return at > 0 && age >= 0 && age < MATCHED_TTL_MS;
  }

  /**
   * The catalogue movie with this title and year. A movie whose name carries another year does not
   * match; failing an exact title, a name that ends with the title (after a tag such as "EN -")
   * does.
   */
  public static synchronized RealmObject lookupMovieByYear(String title, String year) {
    String key = norm(title);
    if (key.length() == 0) return null;
    if (cachedMovieIndexMap == null) {
      Realm r = RealmController.getInstance().realm;
      RealmResults<MovieModel> all = r.where(MovieModel.class).findAll();
      if (all.isEmpty()) return null;
      Map<String, MovieModel> map = new HashMap<>();
      Map<String, MovieModel> withYear = new HashMap<>();
      String[] names = new String[all.size()];
      for (int i = 0; i < names.length; i++) {
        MovieModel m = all.get(i);
        names[i] = norm(m.getName());
        put(map, withYear, names[i], yearOf(m.getName()), m);
      }
      cachedMovieIndexNames = names;
      cachedMovieIndexRefs = all.toArray(new MovieModel[0]);
      cachedMovieIndexMapWithYear = withYear;
      cachedMovieIndexMap = map;
    }
    MovieModel m = find(cachedMovieIndexMap, cachedMovieIndexMapWithYear, key, year);
    if (m != null) return m;
    for (int i = 0; i < cachedMovieIndexNames.length; i++) {
      MovieModel ref = cachedMovieIndexRefs[i];
      if (cachedMovieIndexNames[i].endsWith(" " + key) && yearFits(yearOf(ref.getName()), year)) return ref;
    }
    return null;
  }

  /** The catalogue series with this title and year (from its release date, else its name). */
  public static synchronized RealmObject lookupSeriesByYear(String title, String year) {
    String key = norm(title);
    if (key.length() == 0) return null;
    if (cachedSeriesIndexMap == null) {
      RealmResults<SeriesModel> all = RealmController.getInstance().realm.where(SeriesModel.class).findAll();
      if (all.isEmpty()) return null;
      Map<String, SeriesModel> map = new HashMap<>();
      Map<String, SeriesModel> withYear = new HashMap<>();
      for (SeriesModel s : all) put(map, withYear, norm(s.getName()), seriesYear(s), s);
      cachedSeriesIndexMapWithYear = withYear;
      cachedSeriesIndexMap = map;
    }
    return find(cachedSeriesIndexMap, cachedSeriesIndexMapWithYear, key, year);
  }

  private static <T> void put(Map<String, T> map, Map<String, T> withYear, String name, String year, T item) {
    if (!map.containsKey(name)) map.put(name, item);
    if (year.length() > 0 && !withYear.containsKey(name + "|" + year)) withYear.put(name + "|" + year, item);
  }

  /** By title and year first; by title alone only when the item has no other year. */
  private static <T extends RealmObject> T find(Map<String, T> map, Map<String, T> withYear, String key, String year) {
    T hit = year.length() > 0 ? withYear.get(key + "|" + year) : null;
    if (hit != null) return hit;
    hit = map.get(key);
    if (hit == null) return null;
    String own = hit instanceof SeriesModel ? seriesYear((SeriesModel) hit) : yearOf(((MovieModel) hit).getName());
    return yearFits(own, year) ? hit : null;
  }

  private static boolean yearFits(String own, String year) {
    return own.length() == 0 || year.length() == 0 || own.equals(year);
  }

  private static String seriesYear(SeriesModel s) {
    String d = s.getReleaseDate();
    return d != null && d.length() >= 4 ? d.substring(0, 4) : yearOf(s.getName());
  }

  private static String yearOf(String name) {
    Matcher m = YEAR.matcher(name == null ? "" : name);
    return m.find() && m.start() > 0 ? m.group(1) : "";
  }

  /** Lower case, the ending year and punctuation dropped: "Dune: Part Two (2024)" -> "dune part two". */
  static String norm(String s) {
    if (s == null) return "";
    String t = s.toLowerCase(Locale.ROOT);
    Matcher m = YEAR.matcher(t);
    if (m.find() && m.start() > 0) t = t.substring(0, m.start());
    return t.replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
  }
}
