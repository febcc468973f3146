/*
 * Walks the launch chain: each round builds the activity named by the last started intent,
 * advances the clock 100 ms, then reads the intent that activity started. It stops at HomeActivity
 * or after 100 rounds, lets image loading settle, then lists the visible texts of the view tree
 * and renders the decor view to a PNG.
 */
package com.fenvozo.livestore;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvozo.livestore.activities.HomeActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (kept out of the test run): launches the launcher activity against the
 * stand-in server, lets the looper and clock run while each screen opens the next, then prints
 * what the home screen shows and saves a picture of it as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartExample extends AppTest {
  @Test public void start() throws Exception {
    Intent next = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    Activity a = null;
    // At most 100 rounds of 100 simulated ms, ending early once HomeActivity is built.
    for (int ms = 0; ms < 10000 && !(a instanceof HomeActivity); ms += 100) {
      if (next != null) {
        // Resolves the class from the intent's component so that any screen in the chain can be
        // built without naming it here.
        a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
            .setup().visible().get();
        System.out.println("screen: " + a.getClass().getName());
      }
      Thread.sleep(20);
      // Advancing the looper clock fires delayed steps such as the intro's timed move to the next
      // screen; the sleep gives background threads real time.
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
      // Null when the current screen has started nothing yet, in which case the next round only
      // waits.
      next = shadowOf(a).getNextStartedActivity();
    }
    // About a second more of real time and idling, so that posters loaded on other threads reach
    // their views.
    for (int i = 0; i < 50; i++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idle();
    }
    View screen = a.getWindow().getDecorView();
    print(screen);
    // The size comes from the decor view, which the 960×540 dp landscape qualifiers set.
    Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(picture));
    try (FileOutputStream out = new FileOutputStream("target/home.png")) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("picture: target/home.png");
  }

  private static void print(View v) {
    // A hidden view is skipped along with its whole subtree.
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
  }
}
