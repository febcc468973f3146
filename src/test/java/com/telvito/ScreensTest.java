/*
 * Tests of screens reached from HomeActivity: the settings format lists, the sports screen, the
 * channel dialog and PanelText. openFromHome clicks a home nav button, checks which activity the
 * intent names and builds that activity from the intent. channelDialog writes the last-shown time,
 * builds a new home and returns the latest dialog, so comparing dialog identity tells whether a
 * new one appeared. The home field keeps the last built home so its started intents can be read.
 */
package com.telvito;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvozo.livestore.AppTest;
import com.fenvozo.livestore.R;
import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.activities.SettingsActivity;
import com.fenvozo.livestore.activities.SportsWebActivity;
import com.fenvozo.livestore.models.AppInfoModel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppTest {
  private HomeActivity home() {
    return Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
  }

  /** Opens the screen that a home button starts. */
  private <T extends Activity> T openFromHome(int buttonId, Class<T> screen) {
    HomeActivity h = home();
    h.findViewById(buttonId).performClick();
    Intent i = shadowOf(h).getNextStartedActivity();
    assertEquals(screen.getName(), i.getComponent().getClassName());
    // Builds from the intent itself so the screen sees any extras the home put in it.
    return Robolectric.buildActivity(screen, i).setup().visible().get();
  }

  private static Map<String, Button> buttons(View v, Map<String, Button> out) {
    // Keys buttons by label; two buttons with one label would keep only the later.
    if (v instanceof Button) out.put(((Button) v).getText().toString(), (Button) v);
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), out);
    return out;
  }

  private static AlertDialog latest() {
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test public void formatAndUnitsSavesTheChoiceOnOkAndComesBackToItsList() {
    SettingsActivity s = openFromHome(R.id.nav_settings, SettingsActivity.class);
    SharedPreferences prefs = s.getSharedPreferences("glass_format", 0);
    // Presets the saved choice so the list can be checked to open on it.
    prefs.edit().putInt("date_format", 3).commit();
    s.findViewById(R.id.settings_format).performClick();
    AlertDialog main = latest();
    assertEquals(3, main.getListView().getCount());
    // The format list's order is time, date, temperature, so position 1 opens the date choices.
    shadowOf(main.getListView()).performItemClick(1);
    AlertDialog choice = latest();
    assertEquals(5, choice.getListView().getCount());
    // The checked row is the saved index 3.
    assertEquals(3, choice.getListView().getCheckedItemPosition());
    shadowOf(choice.getListView()).performItemClick(4);
    choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    assertEquals(4, prefs.getInt("date_format", -1));
    // After OK a new format list with its three entries is expected, distinct from the first one.
    assertEquals(3, latest().getListView().getCount());
    assertNotSame(main, latest());
  }

  @Test public void eachListHasItsChoicesAndCancelSavesNothing() {
    SettingsActivity s = openFromHome(R.id.nav_settings, SettingsActivity.class);
    // Entry i of sizes and keys belongs to list position i.
    int[] sizes = {3, 5, 3};
    String[] keys = {"time_format", "date_format", "temp_unit"};
    for (int i = 0; i < 3; i++) {
      s.findViewById(R.id.settings_format).performClick();
      shadowOf(latest().getListView()).performItemClick(i);
      AlertDialog choice = latest();
      assertEquals(sizes[i], choice.getListView().getCount());
      // With nothing saved, the first choice is checked.
      assertEquals(0, choice.getListView().getCheckedItemPosition());
      shadowOf(choice.getListView()).performItemClick(2);
      choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      shadowOf(getMainLooper()).idle();
      assertFalse(choice.isShowing());
      assertFalse(s.getSharedPreferences("glass_format", 0).contains(keys[i]));
      // Cancel shows no new dialog, so the latest is still the cancelled choice.
      assertSame(choice, latest());
    }
  }

  @Test public void theSportsScreenOpensTheLinkAndBackFinishes() {
    SportsWebActivity s = openFromHome(R.id.nav_sports, SportsWebActivity.class);
    Map<String, Button> b = buttons(s.getWindow().getDecorView(), new HashMap<>());
    // The contact button is found by its label and is expected to open the channel link with
    // ACTION_VIEW.
    b.get("تواصل عبر التلكرام").performClick();
    Intent link = shadowOf(s).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals("https://t.me/ExampleChannel", link.getDataString());
    b.get("رجوع").performClick();
    assertTrue(s.isFinishing());
  }

  private HomeActivity home;

  /** Opens the home with the dialog last shown at that time, and gives the latest dialog. */
  private Dialog channelDialog(long lastShown) {
    // The home reads this time on creation to decide whether the dialog is due.
    ctx.getSharedPreferences("viber_app_prefs", 0).edit().putLong("tg_catalog_last_shown_ms", lastShown).commit();
    home = home();
    // Idling runs any posted work that shows the dialog.
    shadowOf(getMainLooper()).idle();
    return ShadowDialog.getLatestDialog();
  }

  @Test public void theChannelDialogJoinsOrCancelsByClickRemoteOrBack() {
    // A last-shown time of 0 is more than a day back, so the dialog shows.
    Dialog d = channelDialog(0L);
    assertTrue(d.isShowing());
    buttons(d.getWindow().getDecorView(), new HashMap<>()).get("انضمام")
        .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    assertFalse(d.isShowing());
    assertEquals("https://channel.example/join", shadowOf(home).getNextStartedActivity().getDataString());

    d = channelDialog(0L);
    buttons(d.getWindow().getDecorView(), new HashMap<>()).get("إلغاء")
        .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertFalse(d.isShowing());
    assertNull(shadowOf(home).getNextStartedActivity());

    d = channelDialog(0L);
    d.onBackPressed();
    assertFalse(d.isShowing());
  }

  @Test public void theChannelDialogShowsAtMostOncePerDay() {
    // One day in milliseconds, 86 400 000.
    long day = 24L * 60L * 60L * 1000L;
    Dialog first = channelDialog(0L);
    long shownAt = ctx.getSharedPreferences("viber_app_prefs", 0).getLong("tg_catalog_last_shown_ms", 0L);
    // Showing the dialog stores the current time, checked here to within a minute.
    assertTrue(System.currentTimeMillis() - shownAt < 60_000L);
    // Last shown a minute short of a day ago: no new dialog, so the latest is still the first.
    assertSame(first, channelDialog(System.currentTimeMillis() - day + 60_000L));
    // Exactly a day ago: a new dialog is shown.
    assertNotSame(first, channelDialog(System.currentTimeMillis() - day));
  }

  @Test public void panelTextGivesTheModelsTextElseTheFallback() {
    AppInfoModel info = new AppInfoModel();
    info.title = "News";
    info.content = "";
    assertEquals("News", PanelText.title(info, "Title"));
    // An empty content string counts as missing, so the fallback is returned.
    assertEquals("Content", PanelText.content(info, "Content"));
    // A null model also gives the fallback.
    assertEquals("Title", PanelText.title(null, "Title"));
  }
}
