/*
 * Stand-in for Glide's entry point (renamed c_2 in the app's build): e(context) gives the
 * request manager that the app's generated t2.e_2 stands for.
 */
package com.bumptech.glide;

import android.content.Context;

import t2.e_2;

public class c_2 {
  public static e_2 e(Context context) {
    return new e_2();
  }
}
