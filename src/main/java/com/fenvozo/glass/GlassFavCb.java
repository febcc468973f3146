package com.fenvozo.glass;

import android.util.Log;

/** Receives the store's answer to an "Add to My List" and logs it. */
public class GlassFavCb {
  public void onResult(boolean ok) {
    Log.d("GlassFavCb", "fav_result ok=" + ok);
  }
}
