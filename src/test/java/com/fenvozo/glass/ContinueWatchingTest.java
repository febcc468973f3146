/*
 * Robolectric tests for the home's Continue Watching card, using AppTest's add, login, text and
 * waitUntil helpers. Each test seeds Realm rows and, where needed, glass_cache or livestore_prefs
 * entries, then builds HomeActivity and reads the card's views. waitUntil covers the background
 * vod-info and EPG fetches. Together the tests pin which item is chosen (the last launch, else a
 * recent movie, then series, then channel), how progress text and the bar are derived, and the use
 * of cached vod info.
 */
package com.fenvozo.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenvozo.livestore.AppTest;
import com.fenvozo.livestore.R;
import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.fenvozo.livestore.utils.RealmController;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ContinueWatchingTest extends AppTest {
  /**
   * Each movie's category is "| Action |", which the fetched genre is expected to replace on the
   * card.
   */
  private static MovieModel movie(String id, String name, boolean recent, long time, int pro) {
    MovieModel m = new MovieModel();
    m.stream_id = id;
    m.name = name;
    m.category_name = "| Action |";
    m.is_recent = recent;
    m.time = time;
    m.pro = pro;
    return add(m);
  }

  /**
   * Every series shares id 301 and sits at season_pos 1 and episode_pos 2, which the card shows
   * one-based as S2 and E3.
   */
  private static SeriesModel series(String name, boolean recent) {
    SeriesModel s = new SeriesModel();
    s.series_id = "301";
    s.name = name;
    s.releaseDate = "2024-09-01";
    s.is_recent = recent;
    s.season_pos = 1;
    s.episode_pos = 2;
    return add(s);
  }

  private static EPGChannel live(String id, String categoryId, boolean recent) {
    EPGChannel c = new EPGChannel();
    c.stream_id = id;
    c.name = "Channel " + id;
    c.category_id = categoryId;
    c.is_recent = recent;
    c.recent_pos = 5;
    return add(c);
  }

  /**
   * Stores a login with an empty exp_date and no playlist id before the activity is built. The
   * card's server fetches need a stored server to build their address.
   */
  private HomeActivity home() throws Exception {
    login("", null);
    return Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
  }

  private static int shown(HomeActivity h, int id) {
    return h.findViewById(id).getVisibility();
  }

  /**
   * Writes the two keys the card reads for the last launch. commit makes the write synchronous, so
   * the keys are in place before the activity starts.
   */
  private void lastLaunch(String kind, String id) {
    ctx.getSharedPreferences("glass_cache", 0).edit().putString("cw_last_kind", kind).putString("cw_last_id", id).commit();
  }

  /**
   * Trace: pro 25 at 1,800,000 ms (30m) gives a 2h 0m total and 1h 30m left. The fill is a quarter
   * of the track's width, and the year 2025 comes from the name's ending.
   */
  @Test public void theLastLaunchedMovieShowsWithProgressAndFetchedInfo() throws Exception {
    movie("101", "Night Harbor (2025)", false, 1_800_000L, 25);
    series("The Glass Coast", true);
    lastLaunch("movie", "101");
    HomeActivity h = home();
    assertEquals("Night Harbor (2025)", text(h, R.id.cw_title));
    assertEquals("2025", text(h, R.id.cw_year));
    assertEquals("2h 0m", text(h, R.id.cw_duration));
    assertEquals("1h 30m left", text(h, R.id.cw_resume_pct));
    View track = h.findViewById(R.id.cw_resume_bar_track);
    assertTrue(track.getWidth() > 0);
    assertEquals(track.getWidth() / 4, h.findViewById(R.id.cw_resume_bar_fill).getLayoutParams().width);
    assertEquals("movie", GlassState.cwItem.getString("kind"));
    // The vod info comes from the IPTV server, is cached and replaces the category.
    waitUntil(() -> text(h, R.id.cw_category).equals("Thriller, Drama"));
    // The cached value is the genre, a newline, then the first backdrop, in the format GlassCwArt
    // writes.
    assertEquals("Thriller, Drama\nhttps://images.example/nh_backdrop.jpg",
        ctx.getSharedPreferences("glass_cache", 0).getString("glass_vodinfo_101", null));
  }

  /**
   * The cached entry shows on the first bind without any waitUntil. A name with no year hides
   * cw_year, and time 0 with pro 0 hides cw_duration and reads 0% watched.
   */
  @Test public void cachedMovieInfoIsAppliedWithoutAFetchAndNoPercentShowsWatched() throws Exception {
    movie("555", "Plain", true, 0L, 0);
    ctx.getSharedPreferences("glass_cache", 0).edit().putString("glass_vodinfo_555", "Cached genre\n").commit();
    HomeActivity h = home();
    assertEquals("Cached genre", text(h, R.id.cw_category));
    assertEquals("0% watched", text(h, R.id.cw_resume_pct));
    assertEquals(View.GONE, shown(h, R.id.cw_duration));
    assertEquals(View.GONE, shown(h, R.id.cw_year));
  }

  /**
   * On the first bind the series is picked only through is_recent and has no resume row, so the
   * card shows the episode label and hides the bar.
   */
  @Test public void aSeriesShowsItsEpisodeWithOrWithoutAResumeRow() throws Exception {
    series("The Glass Coast", true);
    HomeActivity h = home();
    assertEquals("The Glass Coast", text(h, R.id.cw_title));
    assertEquals("S2 \u2022 E3", text(h, R.id.cw_resume_pct));
    assertEquals(View.GONE, shown(h, R.id.cw_resume_bar_track));

    lastLaunch("series", "The Glass Coast");
    ctx.getSharedPreferences("livestore_prefs", 0).edit().putString("resume",
        new JSONArray().put(new JSONObject().put("last_position", 2_700_000L).put("pro", 50)).toString()).commit();
    // After a series launch and a resume row of 2,700,000 ms (45m) at 50%, the total is 1h 30m,
    // 45m is left, and the title gains the episode.
    GlassHomeBinder.bindContinueWatching(h);
    assertEquals("The Glass Coast · S2 E3", text(h, R.id.cw_title));
    assertEquals("1h 30m", text(h, R.id.cw_duration));
    assertEquals("45m left", text(h, R.id.cw_resume_pct));
  }

  /**
   * The programme title and the category of channel 7 both arrive from the server through
   * GlassEpg, so the EPG row is awaited until it becomes visible.
   */
  @Test public void aLiveChannelShowsLiveAndItsCurrentProgramme() throws Exception {
    live("201", "7", true);
    HomeActivity h = home();
    assertEquals("Channel 201", text(h, R.id.cw_title));
    assertEquals("LIVE", text(h, R.id.cw_resume_pct));
    waitUntil(() -> shown(h, R.id.hero_epg_row) == View.VISIBLE);
    assertEquals("Evening News", text(h, R.id.hero_epg));
    assertEquals("News", text(h, R.id.hero_category));
  }

  /**
   * Channel 202 is not recent, but being the last launch is enough to pick it. With no listing,
   * the EPG text and row stay gone while the category still loads.
   */
  @Test public void aChannelWithoutEpgHidesTheEpgRow() throws Exception {
    live("202", "8", false);
    lastLaunch("live", "202");
    HomeActivity h = home();
    waitUntil(() -> text(h, R.id.hero_category).equals("Sports"));
    assertEquals(View.GONE, shown(h, R.id.hero_epg));
    assertEquals(View.GONE, shown(h, R.id.hero_epg_row));
  }

  /**
   * lastLaunch points at movie 999, which does not exist, so the card falls back to recent rows.
   */
  @Test public void fallbackOrderIsMovieThenSeriesThenLiveThenNothing() throws Exception {
    live("201", "7", true);
    SeriesModel s = series("The Glass Coast", true);
    MovieModel m = movie("101", "Night Harbor", true, 0L, 0);
    lastLaunch("movie", "999");
    HomeActivity h = home();
    assertEquals("Night Harbor", text(h, R.id.cw_title));
    // Clearing is_recent on each row in turn walks the order movie, series, live.
    m.is_recent = false;
    GlassHomeBinder.bindContinueWatching(h);
    assertEquals("The Glass Coast", text(h, R.id.cw_title));
    s.is_recent = false;
    GlassHomeBinder.bindContinueWatching(h);
    assertEquals("Channel 201", text(h, R.id.cw_title));
    // A fresh empty Realm removes every row at once, leaving the placeholder title and a null
    // cwItem.
    RealmController.getInstance().realm = new Realm();
    GlassHomeBinder.bindContinueWatching(h);
    assertEquals("No watch history yet", text(h, R.id.cw_title));
    assertEquals(null, GlassState.cwItem);
  }
}
