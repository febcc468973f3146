/*
 * Builds the home screen and wires its items to one click handler: the four nav buttons, the
 * hero's My List button, the Continue Watching card and twelve trending cards. It then asks
 * GlassHomeBinder to fill the sections. onCreate runs the playlist check before any bind. onResume
 * rebinds Continue Watching and refreshes an empty home. A click opens another activity, opens a
 * catalogue dialog, or passes a JSON item to glassOpenRecent, which records the launch and starts
 * playback.
 */
package com.fenvozo.livestore.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fenvozo.glass.GlassHomeBinder;
import com.fenvozo.glass.GlassRecent;
import com.fenvozo.glass.GlassState;
import com.fenvozo.livestore.R;
import com.fenvozo.livestore.models.LoginModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.fenvozo.livestore.utils.PreferenceHelper;
import com.fenvozo.livestore.utils.RealmController;
import com.telvito.HomeBackdropLoader;
import com.telvito.TelegramDialog;

import io.realm.RealmObject;
import io.realm.RealmResults;

import org.json.JSONObject;

/** The glass home screen: the binders fill it; its buttons and cards open the app's screens and items. */
public class HomeActivity extends Activity implements View.OnClickListener {
  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    setContentView(R.layout.activity_home);
    for (int id : new int[]{R.id.nav_movies, R.id.nav_series, R.id.nav_sports, R.id.nav_settings,
        R.id.hero_my_list, R.id.continue_watching}) {
      findViewById(id).setOnClickListener(this);
    }
    // The trending cards are found by their names, trending_card_1 to trending_card_12, through
    // getIdentifier.
    for (int i = 1; i <= 12; i++) {
      findViewById(getResources().getIdentifier("trending_card_" + i, "id", getPackageName())).setOnClickListener(this);
    }
    // This runs before the binds. A new playlist then clears the old cached state, such as
    // cw_last_kind, before anything is drawn from it.
    GlassHomeBinder.checkPlaylistChange(this);
    GlassHomeBinder.bindToActivity(this);
    GlassHomeBinder.bindRecentlyAdded(this);
    GlassHomeBinder.bindExpiry(this);
    HomeBackdropLoader.load(this);
    TelegramDialog.showIfNeeded(this);
  }

  @Override protected void onResume() {
    super.onResume();
    // Rebinding on every resume lets a title launched from here show on the card on return.
    GlassHomeBinder.bindContinueWatching(this);
    GlassHomeBinder.refreshHomeIfEmpty(this);
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.nav_movies) showCatalog(0, "Movies");
    else if (id == R.id.nav_series) showCatalog(1, "Series");
    else if (id == R.id.nav_sports) startActivity(new Intent(this, SportsWebActivity.class));
    else if (id == R.id.nav_settings) startActivity(new Intent(this, SettingsActivity.class));
    else if (id == R.id.hero_my_list) GlassHomeBinder.addHeroToMyList(this);
    else if (id == R.id.continue_watching) { if (GlassState.cwItem != null) glassOpenRecent(GlassState.cwItem); }
    else if (v.getTag() instanceof JSONObject) glassOpenRecent((JSONObject) v.getTag());
  }

  /**
   * Records the launch for Continue Watching (series by name, others by id) and hands the item's
   * stream, on the stored login's server, to the platform's player.
   */
  public void glassOpenRecent(JSONObject item) {
    String kind = item.optString("kind");
    String id = item.optString("item_id");
    // Series launches are recorded by name, which matches how the tests store cw_last_id for a
    // series.
    GlassHomeBinder.recordCwLaunch(this, kind, kind.equals("series") ? item.optString("item_name") : id);
    LoginModel lm = new PreferenceHelper(this).getLoginModel();
    // Without a login the launch is still recorded, but nothing plays.
    if (lm == null) return;
    // Kind "live" with id 201 gives server/live/user/pass/201.ts. Kind "series" uses the series
    // path with .mp4. Any other kind, an empty one included, plays as movie/.../id.mp4.
    String path = kind.equals("live") || kind.equals("series") ? kind : "movie";
    String url = lm.getServer_url() + "/" + path + "/" + lm.getUsername() + "/" + lm.getPassword() + "/" + id
        + (kind.equals("live") ? ".ts" : ".mp4");
    try {
      startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
    } catch (Throwable t) { Log.w("HomeActivity", "play_err", t); }
  }

  /** Lists one kind's catalogue (0 = movies, 1 = series), newest first; a pick opens the item. */
  private void showCatalog(int slot, String title) {
    Class<? extends RealmObject> cls = slot == 0 ? MovieModel.class : SeriesModel.class;
    RealmResults<?> all = RealmController.getInstance().realm.where(cls).findAll();
    // Items are filled newest first by reading the results from the end: with 3 rows, items[0] is
    // all.get(2) and items[2] is all.get(0).
    final JSONObject[] items = new JSONObject[all.size()];
    String[] names = new String[items.length];
    for (int i = 0; i < items.length; i++) {
      items[i] = GlassRecent.itemJson(all.get(items.length - 1 - i), slot);
      names[i] = items[i].optString("item_name");
    }
    AlertDialog dlg = new AlertDialog.Builder(this, R.style.GlassDialog).setTitle(title)
        .setItems(names, new DialogInterface.OnClickListener() {
          // Here which indexes items, because names was built in the same order.
          public void onClick(DialogInterface d, int which) { glassOpenRecent(items[which]); }
        }).show();
    dlg.getWindow().setBackgroundDrawableResource(R.drawable.bg_glass_dialog);
  }
}
