/*
 * load takes an activity but returns at once without doing anything.
 */
package com.telvito;

import android.app.Activity;

/** عطّل أي تحميل خلفية خارجية. */
public class HomeBackdropLoader {
  public static void load(Activity activity) { /* no-op */ }
}
