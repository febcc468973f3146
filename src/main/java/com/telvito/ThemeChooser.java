/*
 * layoutFor ignores its context and returns one fixed settings layout resource.
 */
package com.telvito;

import android.content.Context;

import com.fenvozo.livestore.R;

/** يعيد تخطيط الإعدادات نفسه لكل المستخدمين. */
public class ThemeChooser {
  public static int layoutFor(Context ctx){
    return R.layout.settings_all_glass;
  }
}
