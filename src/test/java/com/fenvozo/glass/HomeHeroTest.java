/*
 * Robolectric tests for the hero carousel, the trending row and the TMDB-to-catalogue title
 * matching. Tests seed Realm rows and glass_cache entries, then build HomeActivity and check
 * views, the cached JSON and GlassState. The entries are tmdb_day for the raw trending list,
 * matched_data_json_v7 with matched_at for the matched result, and glass_pl_id for the playlist
 * last seen. The tests cover the first fetch for a new playlist, rotation timing, the My List
 * flag, cache reuse versus reset on a playlist change, staleness past MATCHED_TTL_MS, and
 * year-aware lookup.
 */
package com.fenvozo.glass;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;

import com.fenvozo.livestore.AppTest;
import com.fenvozo.livestore.R;
import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeHeroTest extends AppTest {
  private SharedPreferences cache() {
    return ctx.getSharedPreferences("glass_cache", 0);
  }

  /**
   * Each row gets a poster URL built from its id, so every card's poster is distinct.
   */
  private static MovieModel movie(String id, String name) {
    MovieModel m = new MovieModel();
    m.stream_id = id;
    m.name = name;
    m.stream_icon = "http://posters.invalid/" + id + ".png";
    return add(m);
  }

  private static SeriesModel series(String id, String name, String releaseDate) {
    SeriesModel s = new SeriesModel();
    s.series_id = id;
    s.name = name;
    s.releaseDate = releaseDate;
    s.stream_icon = "http://posters.invalid/s" + id + ".png";
    return add(s);
  }

  /** The catalogue that stubs/data/trending.json matches: all but "Not In The Catalogue". */
  private void catalogue() {
    // Night Harbor carries its year in brackets, and Low Tide carries a trailing year after an EN
    // - tag, so both the exact-title rule and the name-ending rule are exercised.
    movie("101", "Night Harbor (2025)");
    series("301", "The Glass Coast", "2024-09-01");
    movie("102", "Paper Moons");
    movie("103", "EN - Low Tide 2023");
  }

  /**
   * No login is stored here; tests that need one call login before building.
   */
  private HomeActivity home() {
    return Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
  }

  /**
   * Builds a TMDB-style result row. tv rows use name and first_air_date, others use title and
   * release_date. Every row shares one poster path, one backdrop path and a single genre id.
   */
  private static JSONObject row(String type, String title, String date, int genre) throws Exception {
    return new JSONObject().put("media_type", type).put(type.equals("tv") ? "name" : "title", title)
        .put(type.equals("tv") ? "first_air_date" : "release_date", date).put("poster_path", "/p.jpg")
        .put("backdrop_path", "/b.jpg").put("genre_ids", new JSONArray().put(genre));
  }

  /**
   * A new playlist p1 makes the home fetch the trending list into tmdb_day. Four catalogue titles
   * match and fill the hero, and item 0 is bound with its year and genre, dot 1 at alpha 1 and dot
   * 2 at 0.4.
   */
  @Test public void aNewPlaylistFetchesTrendingAndBindsHeroAndTrending() throws Exception {
    catalogue();
    login("1767225600", "p1");
    HomeActivity h = home();
    waitUntil(() -> GlassState.heroItem != null);
    assertTrue(cache().getString("tmdb_day", "").contains("Night Harbor"));
    assertTrue(GlassState.isMatchedCacheFresh(h));
    JSONArray hero = new JSONObject(cache().getString("matched_data_json_v7", null)).getJSONArray("hero");
    assertEquals(4, hero.length());
    assertEquals("series", hero.getJSONObject(1).getString("kind"));
    assertEquals("Sci-Fi", hero.getJSONObject(2).getString("genre_name"));
    assertEquals("Music", hero.getJSONObject(3).getString("genre_name"));
    assertEquals("Night Harbor", text(h, R.id.hero_title));
    assertEquals("Thriller", text(h, R.id.hero_genre));
    assertEquals("2025", text(h, R.id.hero_year));
    assertEquals(1f, h.findViewById(R.id.hero_dot_1).getAlpha(), 0f);
    assertEquals(0.4f, h.findViewById(R.id.hero_dot_2).getAlpha(), 0f);
    // No TMDB row went to trending, so the newest catalogue movies fill it.
    assertEquals("103", ((JSONObject) h.findViewById(R.id.trending_card_1).getTag()).getString("item_id"));
    assertEquals(View.VISIBLE, h.findViewById(R.id.trending_card_3).getVisibility());
    assertEquals(View.GONE, h.findViewById(R.id.trending_card_4).getVisibility());
  }

  @Test public void theHeroRotatesAndWrapsAround() throws Exception {
    catalogue();
    login("", "p1");
    // The playlist is not new, so only the empty-home refresh runs and no second bind restarts
    // the rotation while the clock moves.
    cache().edit().putString("glass_pl_id", "p1").commit();
    HomeActivity h = home();
    waitUntil(() -> GlassState.heroItem != null);
    // One HERO_ROTATE_MS step moves from item 0 to item 1, the series, which is labelled TV Show
    // with dot 2 lit.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(GlassHomeBinder.HERO_ROTATE_MS));
    assertEquals("The Glass Coast", text(h, R.id.hero_title));
    assertEquals("TV Show", text(h, R.id.hero_type));
    assertEquals(1f, h.findViewById(R.id.hero_dot_2).getAlpha(), 0f);
    // Three more steps pass items 2 and 3 and reach 1 + 3 = 4, which wraps to index 0 because the
    // hero holds four items.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3 * GlassHomeBinder.HERO_ROTATE_MS));
    assertEquals(0, GlassHomeBinder.heroIndex);
    assertEquals("Night Harbor", text(h, R.id.hero_title));
  }

  /**
   * My List on hero 0 flags the catalogue movie and shows a toast. bindHeroAt(h, 1) then switches
   * to the series, so the second click flags the series.
   */
  @Test public void myListMarksTheHeroMovieOrSeriesAsFavourite() throws Exception {
    catalogue();
    login("", "p1");
    HomeActivity h = home();
    waitUntil(() -> GlassState.heroItem != null);
    h.findViewById(R.id.hero_my_list).performClick();
    assertEquals("Added to My List", ShadowToast.getTextOfLatestToast());
    // The lookup by the hero's title and year returns the same Realm row the click changed.
    MovieModel m = (MovieModel) GlassState.lookupMovieByYear("Night Harbor", "2025");
    assertTrue(m.is_fav);
    GlassHomeBinder.bindHeroAt(h, 1);
    h.findViewById(R.id.hero_my_list).performClick();
    assertTrue(((SeriesModel) GlassState.lookupSeriesByYear("The Glass Coast", "2024")).is_fav);
  }

  /**
   * With the same playlist and matched_at set to now, the cached hero is bound as stored and no
   * refresh is flagged.
   */
  @Test public void theSamePlaylistKeepsAFreshCacheAndANewOneClearsIt() throws Exception {
    catalogue();
    login("", "p1");
    String old = new JSONObject().put("hero", new JSONArray().put(new JSONObject().put("title", "Cached")))
        .put("trending", new JSONArray()).toString();
    cache().edit().putString("glass_pl_id", "p1").putString("matched_data_json_v7", old)
        .putLong("matched_at", System.currentTimeMillis()).putString("cw_last_kind", "movie").commit();
    HomeActivity h = home();
    assertEquals("Cached", text(h, R.id.hero_title));
    assertFalse(GlassState.homeNeedsRefresh);

    // Switching to p2 removes cw_last_kind, records p2 as glass_pl_id and rebuilds the hero from
    // the catalogue.
    login("", "p2");
    h = home();
    assertNull(cache().getString("cw_last_kind", null));
    assertEquals("p2", cache().getString("glass_pl_id", null));
    waitUntil(() -> GlassState.heroItem != null && !GlassState.homeNeedsRefresh);
    assertEquals("Night Harbor", text(h, R.id.hero_title));
  }

  /**
   * A login without a playlist id still loads the hero.
   */
  @Test public void anEmptyHomeOrOneThatNeedsRefreshFetchesAgain() throws Exception {
    catalogue();
    login("", null);
    HomeActivity h = home();
    waitUntil(() -> GlassState.heroItem != null);
    assertEquals("Night Harbor", text(h, R.id.hero_title));

    // Removing tmdb_day and setting homeNeedsRefresh makes refreshHomeIfEmpty fetch the trending
    // list again.
    cache().edit().remove("tmdb_day").commit();
    GlassState.homeNeedsRefresh = true;
    GlassHomeBinder.refreshHomeIfEmpty(h);
    waitUntil(() -> cache().contains("tmdb_day"));
  }

  /**
   * Dune with 1984 or 2021 picks the row of that year, and with 2000 finds none. Heat has no year,
   * so any year fits. EN - Arrival matches by its name ending. 1917 (2019) keeps 1917 as its name,
   * because a year that is the whole name is not stripped. Dark is only a series, and Heat only a
   * movie, so the lookups do not cross kinds.
   */
  @Test public void matchingGoesByTitleYearAndKind() throws Exception {
    MovieModel dune21 = movie("1", "Dune (2021)");
    MovieModel dune84 = movie("2", "Dune (1984)");
    MovieModel heat = movie("3", "Heat");
    MovieModel arrival = movie("4", "EN - Arrival (2016)");
    MovieModel y1917 = movie("5", "1917 (2019)");
    SeriesModel show = series("6", "Dark", "2017-12-01");
    assertSame(dune84, GlassState.lookupMovieByYear("Dune", "1984"));
    assertSame(dune21, GlassState.lookupMovieByYear("Dune", "2021"));
    assertNull(GlassState.lookupMovieByYear("Dune", "2000"));
    assertSame(heat, GlassState.lookupMovieByYear("Heat", "1995"));
    assertSame(arrival, GlassState.lookupMovieByYear("Arrival", "2016"));
    assertSame(y1917, GlassState.lookupMovieByYear("1917", "2019"));
    assertNull(GlassState.lookupMovieByYear("Dark", "2017"));
    assertSame(show, GlassState.lookupSeriesByYear("Dark", "2017"));
    assertNull(GlassState.lookupSeriesByYear("Heat", ""));
  }

  /**
   * The result list holds Nobody Has It, then Film 1 to 20 with odd films as tv and even films as
   * movie. Only the ten even films match catalogue movies. The first five (Film 2 to 10) go to the
   * hero with w1280 backdrops, and the next five go to trending with w500 posters.
   */
  @Test public void fiveMatchesGoToTheHeroTwelveToTrendingAndUnmatchedRowsAreSkipped() throws Exception {
    JSONArray results = new JSONArray().put(row("movie", "Nobody Has It", "2020-01-01", 28));
    for (int i = 1; i <= 20; i++) {
      movie("" + i, "Film " + i);
      results.put(row(i % 2 == 0 ? "movie" : "tv", "Film " + i, "2020-01-01", 28));
    }
    cache().edit().putString("tmdb_day", new JSONObject().put("results", results).toString()).commit();
    GlassState.homeNeedsRefresh = false;
    HomeActivity h = home();
    JSONObject matched = new JSONObject(cache().getString("matched_data_json_v7", null));
    JSONArray hero = matched.getJSONArray("hero");
    JSONArray trending = matched.getJSONArray("trending");
    assertEquals(5, hero.length());
    assertEquals("Film 2", hero.getJSONObject(0).getString("title"));
    assertTrue(hero.getJSONObject(0).getString("poster_url").contains("/w1280/b.jpg"));
    assertEquals(5, trending.length());
    assertEquals("Film 12", trending.getJSONObject(0).getString("title"));
    assertTrue(trending.getJSONObject(0).getString("poster_url").contains("/w500/p.jpg"));
    // Trending is short, so the newest catalogue movies fill it up to 12.
    assertEquals("20", ((JSONObject) h.findViewById(R.id.trending_card_6).getTag()).getString("item_id"));
    assertEquals(View.VISIBLE, h.findViewById(R.id.trending_card_12).getVisibility());
  }

  /**
   * A matched_at just past MATCHED_TTL_MS makes the cached hero stale. It is rebuilt from the
   * stored tmdb_day, and matched_at is renewed.
   */
  @Test public void aStaleMatchIsBuiltAgainFromTheTrendingList() throws Exception {
    movie("1", "Night Harbor");
    String day = new JSONObject().put("results", new JSONArray().put(row("movie", "Night Harbor", "2025-01-01", 53))).toString();
    cache().edit().putString("tmdb_day", day).putString("matched_data_json_v7", "{\"hero\":[{\"title\":\"Old\"}]}")
        .putLong("matched_at", System.currentTimeMillis() - GlassState.MATCHED_TTL_MS - 1).commit();
    HomeActivity h = home();
    assertEquals("Night Harbor", text(h, R.id.hero_title));
    assertTrue(GlassState.isMatchedCacheFresh(h));
  }
}
