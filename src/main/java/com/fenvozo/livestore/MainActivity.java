/*
 * Starts HomeActivity and finishes itself, so Back from the home does not return here.
 */
package com.fenvozo.livestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvozo.livestore.activities.HomeActivity;

/** Opens the home screen. */
public class MainActivity extends Activity {
  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    startActivity(new Intent(this, HomeActivity.class));
    finish();
  }
}
