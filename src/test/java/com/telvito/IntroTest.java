/*
 * Tests of IntroActivity's maintenance check and timed navigation. startIntro points the
 * maintenance.url property at a file on the test server, builds the activity and waits until the
 * check has either set MaintenanceManager.isMaintenanceActive or scheduled the delayed step. Tests
 * then move the looper clock with idle(ms) and read the started intents. assertExits swaps in a
 * SecurityManager so that System.exit throws instead of ending the JVM.
 */
package com.telvito;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvozo.livestore.AppTest;
import com.fenvozo.livestore.MainActivity;
import com.fenvozo.livestore.R;
import com.fenvozo.livestore.activities.HomeActivity;

import java.net.ServerSocket;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class IntroTest extends AppTest {
  private IntroActivity startIntro(String url) throws Exception {
    // Overrides the URL that AppTest set, and must come before the activity is built, since the
    // check starts during setup.
    System.setProperty("maintenance.url", url);
    IntroActivity a = Robolectric.buildActivity(IntroActivity.class).setup().get();
    // The check has answered when it set the flag or scheduled the 1.2 s step.
    waitUntil(() -> MaintenanceManager.isMaintenanceActive
        || !shadowOf(getMainLooper()).getNextScheduledTaskTime().isZero());
    return a;
  }

  private static void idle(long ms) {
    // Moves the main looper's clock forward and runs every task that falls due.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** The dialog's texts, each with its view. */
  private static Map<String, TextView> texts(View v, Map<String, TextView> out) {
    // Keys the map by text, so with two equal texts the later view wins.
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.put(((TextView) v).getText().toString(), (TextView) v);
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    return out;
  }

  /** Runs the action with System.exit turned into an exception, and fails if it does not exit. */
  private static void assertExits(Runnable action) {
    SecurityManager old = System.getSecurityManager();
    // Allows every permission except exit, which throws so the test can observe it.
    System.setSecurityManager(new SecurityManager() {
      @Override public void checkPermission(Permission p) {}
      @Override public void checkExit(int status) { throw new SecurityException("exit"); }
    });
    try {
      action.run();
      // fail throws an AssertionError, which the catch below does not swallow.
      fail("the app did not exit");
    } catch (SecurityException expected) {
    } finally {
      // Restores the previous manager even when the action fails.
      System.setSecurityManager(old);
    }
  }

  @Test public void startShowsTheIntroThenOpensMainAndHomeAfterTheDelay() throws Exception {
    IntroActivity a = startIntro(server.url() + "/maintenance.json");
    ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(R.drawable.intro_glass, shadowOf(((ImageView) root.getChildAt(0)).getDrawable()).getCreatedFromResId());
    // At 1150 ms nothing has started; the next 50 ms cross the 1200 ms mark and the intent to
    // MainActivity appears.
    idle(1150);
    assertNull(shadowOf(a).getNextStartedActivity());
    idle(50);
    Intent main = shadowOf(a).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertTrue(a.isFinishing());
    // MainActivity is expected to hand straight on to HomeActivity as soon as it is set up.
    MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
    Intent home = shadowOf(m).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    assertNotNull(h.findViewById(R.id.continue_watching));
  }

  @Test public void theFirstInputNavigatesAtOnceAndLaterOnesDoNothing() throws Exception {
    IntroActivity a = startIntro(server.url() + "/maintenance.json");
    // A centre key is consumed and navigates at once instead of waiting for the delay.
    assertTrue(a.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
    assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    a.onBackPressed();
    a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    idle(1200);
    // After the first navigation, back, touch and the scheduled step all start nothing more.
    assertNull(shadowOf(a).getNextStartedActivity());
  }

  @Test public void inputBeforeTheCheckAnswersWaitsForIt() throws Exception {
    // Port 0 picks a free port; the socket listens but does not accept, so the check hangs until
    // the test answers.
    try (ServerSocket silent = new ServerSocket(0)) {
      System.setProperty("maintenance.url", "http://127.0.0.1:" + silent.getLocalPort() + "/maintenance.json");
      IntroActivity a = Robolectric.buildActivity(IntroActivity.class).setup().get();
      a.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
      a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
      a.onBackPressed();
      assertNull(shadowOf(a).getNextStartedActivity());
      // Accepting and closing without a reply makes the check fail, which counts as no
      // maintenance.
      silent.accept().close();
      waitUntil(() -> !shadowOf(getMainLooper()).getNextScheduledTaskTime().isZero());
      idle(1200);
      // Input given while the check was pending did not navigate; the move happens only through
      // the step scheduled afterwards.
      assertNotNull(shadowOf(a).getNextStartedActivity());
    }
  }

  @Test public void maintenanceShowsTheConfiguredDialogAndBlocksNavigation() throws Exception {
    // maintenance_on.json turns maintenance on and supplies the dialog texts and colour asserted
    // below.
    IntroActivity a = startIntro(server.url() + "/maintenance_on.json");
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    Map<String, TextView> texts = texts(d.getWindow().getDecorView(), new HashMap<>());
    assertTrue(texts.containsKey("The app is closed for maintenance"));
    assertTrue(texts.containsKey("Back in one hour."));
    assertEquals(0xFF4FC3F7, texts.get("Scheduled maintenance").getCurrentTextColor());
    a.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    // Even three seconds later, with input given, the intro neither navigates nor finishes.
    idle(3000);
    assertNull(shadowOf(a).getNextStartedActivity());
    assertFalse(a.isFinishing());
  }

  @Test public void theExitButtonAndBackBothEndTheApp() throws Exception {
    IntroActivity a = startIntro(server.url() + "/maintenance_on.json");
    Dialog d = ShadowDialog.getLatestDialog();
    // The exit button is found by its label.
    Button exit = (Button) texts(d.getWindow().getDecorView(), new HashMap<>()).get("إغلاق التطبيق");
    assertExits(exit::performClick);
    assertTrue(a.isFinishing());
    // Besides calling exit, the button is expected to finish the activity and kill the process.
    assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    // Back on the dialog and back on the activity are each expected to exit as well.
    assertExits(() -> d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertExits(a::onBackPressed);
  }

  @Test public void aSwitchThatCannotBeReadMeansNoMaintenance() throws Exception {
    // A JSON of another shape, a missing file, a malformed file and a refused port; each must read
    // as no maintenance and still navigate.
    String[] urls = {server.url() + "/vod_info.json", server.url() + "/missing.json",
        server.url() + "/maintenance_bad.json", "http://127.0.0.1:1/maintenance.json"};
    for (String url : urls) {
      IntroActivity a = startIntro(url);
      assertFalse(url, MaintenanceManager.isMaintenanceActive);
      idle(1200);
      assertNotNull(url, shadowOf(a).getNextStartedActivity());
    }
  }

  @Test public void missingTextsAndABadColourFallBackToTheBuiltInOnes() throws Exception {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    // Called on a plain Activity with no texts and a colour too short to parse, so every value
    // comes from the built-in defaults.
    MaintenanceManager.showMaintenanceDialog(a, new JSONObject().put("text_color", "#12"));
    Map<String, TextView> texts = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new HashMap<>());
    assertEquals(0xFFD4AF37, texts.get("صيانة التطبيق").getCurrentTextColor());
    assertTrue(texts.containsKey("التطبيق مقفول للصيانة"));
  }
}
