/*
 * Stand-in for Glide's request: into(view) fetches the image on a background thread and shows the
 * decoded bitmap.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches and decodes the image on a daemon thread per call; unlike Glide, it caches nothing.
 */
public class RequestBuilder {
  private final String url;

  RequestBuilder(String url) {
    this.url = url;
  }

  public void into(final ImageView view) {
    Thread t = new Thread(new Runnable() {
      public void run() {
        try {
          HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
          con.setConnectTimeout(4000);
          con.setReadTimeout(4000);
          final Bitmap bmp;
          try (InputStream in = con.getInputStream()) {
            bmp = BitmapFactory.decodeStream(in);
          }
          if (bmp != null) view.post(new Runnable() {
            public void run() { view.setImageBitmap(bmp); }
          });
        } catch (Throwable ignored) {}
      }
    });
    t.setDaemon(true);
    t.start();
  }
}
