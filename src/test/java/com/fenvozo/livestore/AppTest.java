package com.fenvozo.livestore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.fenvozo.glass.GlassHomeBinder;
import com.fenvozo.glass.GlassState;
import com.fenvozo.livestore.utils.RealmController;
import com.telvito.MaintenanceManager;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Runs each test against the stand-in server on stubs/data, with the settings pointed at it, an
 * empty catalogue, the channel dialog already shown today, and the statics earlier tests left
 * cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected StandInServer server;
  protected Context ctx;

  @Before public void startStandIn() throws Exception {
    ctx = RuntimeEnvironment.getApplication();
    server = new StandInServer(new File("stubs/data"));
    System.setProperty("maintenance.url", server.url() + "/maintenance.json");
    System.setProperty("tmdb.url", server.url() + "/3");
    MaintenanceManager.isMaintenanceActive = false;
    GlassHomeBinder.heroResults = null;
    RealmController.getInstance().realm = new Realm();
    for (Field f : GlassState.class.getFields()) {
      if (!Modifier.isFinal(f.getModifiers())) f.set(null, f.getType() == boolean.class ? (Object) false : null);
    }
    ctx.getSharedPreferences("viber_app_prefs", 0).edit().putLong("tg_catalog_last_shown_ms", System.currentTimeMillis()).commit();
  }

  @After public void stopStandIn() {
    server.stop();
  }

  /** Stores a login on the stand-in's IPTV API and the active playlist id. */
  protected void login(String expDate, String playlistId) throws Exception {
    JSONObject lm = new JSONObject().put("server_url", server.url()).put("username", "demo")
        .put("password", "pw").put("exp_date", expDate);
    ctx.getSharedPreferences("livestore_prefs", 0).edit().putString("login", lm.toString())
        .putString("playlist_id", playlistId).commit();
  }

  protected static <E extends RealmObject> E add(E row) {
    return RealmController.getInstance().realm.copyToRealm(row);
  }

  /** The text of the screen's text view with this id. */
  protected static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** Runs the main looper until the condition holds, while background threads do their work. */
  protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 8000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
