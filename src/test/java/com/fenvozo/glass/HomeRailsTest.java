/*
 * Robolectric checks of the home screen rails: each test seeds catalogue rows into Realm through
 * AppTest.add, builds HomeActivity, then asserts card texts and visibility or the playback intent
 * a click starts. A click with a saved login is expected to start an ACTION_VIEW intent, which
 * played() turns into a path below the test server. Without a login, a click only records the item
 * for Continue Watching.
 */
package com.fenvozo.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvozo.livestore.AppTest;
import com.fenvozo.livestore.R;
import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeRailsTest extends AppTest {
  /**
   * Builds a movie named "Movie " + id and stores it in Realm; a null icon gives a row with no
   * poster.
   */
  private MovieModel movie(String id, String icon) {
    MovieModel m = new MovieModel();
    m.stream_id = id;
    m.name = "Movie " + id;
    m.stream_icon = icon;
    // Returns the copy that Realm holds, so later changes to the caller's object are not needed.
    return add(m);
  }

  private SeriesModel series(String id) {
    SeriesModel s = new SeriesModel();
    s.series_id = id;
    s.name = "Series " + id;
    // Every series gets a poster, so only movies can test the no-poster case.
    s.stream_icon = server.url() + "/poster.png";
    return add(s);
  }

  private ActivityController<HomeActivity> home() {
    // setup() runs create, start and resume; visible() attaches the window so clicks and image
    // loading act as on a device.
    return Robolectric.buildActivity(HomeActivity.class).setup().visible();
  }

  private String played(HomeActivity h) {
    // Takes the next started intent off the queue, so each call sees the following launch; with
    // none started, the getAction call below throws.
    Intent play = shadowOf(h).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, play.getAction());
    // Strips the server prefix, e.g. server.url() + "/movie/demo/pw/101.mp4" gives
    // "/movie/demo/pw/101.mp4".
    return play.getData().toString().substring(server.url().length());
  }

  @Test public void recentlyAddedShowsTheNewestFiveWithPostersAndHidesTheRest() throws Exception {
    // Seven movies, and number 6 has no poster; the expected cards 7, 5, …, 2 show that it is
    // skipped and that movie 1, the oldest, falls past the fifth card.
    for (int i = 1; i <= 7; i++) movie("" + i, i == 6 ? null : server.url() + "/poster.png");
    series("301");
    HomeActivity h = home().get();
    assertEquals("Movie 7", text(h, R.id.recently_added_movies_title_1));
    assertEquals("Movie 5", text(h, R.id.recently_added_movies_title_2));
    assertEquals("Movie 2", text(h, R.id.recently_added_movies_title_5));
    assertEquals("Series 301", text(h, R.id.recently_added_series_title_1));
    // Only one series exists, so its second card is expected to be GONE.
    assertEquals(View.GONE, h.findViewById(R.id.recently_added_series_card_2).getVisibility());
    // The posters come through the image loader from the stand-in.
    ImageView poster = h.findViewById(R.id.recently_added_movies_poster_1);
    // waitUntil idles the main looper while the loader thread fetches the image.
    waitUntil(() -> poster.getDrawable() != null);
  }

  @Test public void openingAnItemPlaysItsStreamAndRecordsItForContinueWatching() throws Exception {
    // An empty expiry and a null playlist id; the user "demo" and password "pw" appear in every
    // played path.
    login("", null);
    movie("101", server.url() + "/poster.png");
    series("301");
    ActivityController<HomeActivity> c = home();
    HomeActivity h = c.get();
    h.findViewById(R.id.recently_added_movies_card_1).performClick();
    assertEquals("/movie/demo/pw/101.mp4", played(h));
    // A pause and resume cycle is expected to refresh the Continue Watching card from the item
    // just opened.
    c.pause().resume();
    assertEquals("Movie 101", text(h, R.id.cw_title));

    h.findViewById(R.id.recently_added_series_card_1).performClick();
    assertEquals("/series/demo/pw/301.mp4", played(h));
    // The stored value is the item's name, not its id.
    assertEquals("Series 301", ctx.getSharedPreferences("glass_cache", 0).getString("cw_last_id", null));
    c.pause().resume();
    assertEquals("Series 301", text(h, R.id.cw_title));

    // The Continue Watching card and a trending card (by its tag) open the same way.
    h.findViewById(R.id.continue_watching).performClick();
    assertEquals("/series/demo/pw/301.mp4", played(h));
    View card = h.findViewById(R.id.trending_card_1);
    // The tag carries the kind and id; kind "live" is expected to play a .ts stream under /live/.
    card.setTag(new JSONObject().put("kind", "live").put("item_id", "201"));
    card.performClick();
    assertEquals("/live/demo/pw/201.ts", played(h));
  }

  @Test public void moreOpensTheKindsCatalogueNewestFirst() throws Exception {
    login("", null);
    // Movie 1 has no poster yet still appears in the More list, unlike on the rail.
    movie("1", null);
    movie("2", server.url() + "/poster.png");
    series("301");
    HomeActivity h = home().get();
    h.findViewById(R.id.recently_added_movies_more).performClick();
    AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
    ListView items = list.getListView();
    assertEquals(2, items.getCount());
    assertEquals("Movie 2", items.getItemAtPosition(0));
    // Position 1 is the older Movie 1, since the list runs newest first.
    shadowOf(items).performItemClick(1);
    assertEquals("/movie/demo/pw/1.mp4", played(h));
    h.findViewById(R.id.recently_added_series_more).performClick();
    assertEquals("Series 301", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(0));
  }

  @Test public void theExpiryLabelShowsTheLoginsDate() throws Exception {
    // The expiry is a string of epoch seconds, and the label shows it as a day, month and year.
    login("1767268800", null);
    assertEquals("Expires 01 Jan 2026", text(home().get(), R.id.user_expiry));
    // An empty expiry string gives "Unlimited"; a fresh activity is built so it reads the new
    // login.
    login("", null);
    assertEquals("Unlimited", text(home().get(), R.id.user_expiry));
  }

  @Test public void withoutALoginAnItemIsRecordedButNotPlayed() throws Exception {
    movie("101", server.url() + "/poster.png");
    HomeActivity h = home().get();
    h.findViewById(R.id.recently_added_movies_card_1).performClick();
    // With no login there is no intent, but the item is still saved under cw_last_id.
    assertNull(shadowOf(h).getNextStartedActivity());
    assertNotNull(ctx.getSharedPreferences("glass_cache", 0).getString("cw_last_id", null));
  }
}
