/*
 * Stand-in for Glide's entry point: with(context) gives the request manager that loads images.
 */
package com.bumptech.glide;

import android.content.Context;

public class Glide {
  public static RequestManager with(Context context) {
    return new RequestManager();
  }
}
