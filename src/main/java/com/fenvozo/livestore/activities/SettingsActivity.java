package com.fenvozo.livestore.activities;

import android.app.Activity;
import android.os.Bundle;

import com.fenvozo.glass.FormatMenu;
import com.fenvozo.livestore.R;
import com.telvito.ThemeChooser;

/** The settings screen; its Format & Units entry opens the FormatMenu. */
public class SettingsActivity extends Activity {
  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    setContentView(ThemeChooser.layoutFor(this));
    findViewById(R.id.settings_format).setOnClickListener(new FormatMenu(this));
  }
}
