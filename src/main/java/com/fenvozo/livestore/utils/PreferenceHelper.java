package com.fenvozo.livestore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.livestore.models.LoginModel;
import com.fenvozo.livestore.models.ResumeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's stored settings, in prefs "livestore_prefs": "login" (a JSON object with server_url,
 * username, password and exp_date), "playlist_id" (the active playlist) and "resume" (a JSON array
 * of resume rows with last_position and pro).
 */
public class PreferenceHelper {
  private final SharedPreferences prefs;

  public PreferenceHelper(Context ctx) {
    prefs = ctx.getSharedPreferences("livestore_prefs", Context.MODE_PRIVATE);
  }

  /** The stored login, or null when there is none. */
  public LoginModel getLoginModel() {
    try {
      JSONObject o = new JSONObject(prefs.getString("login", null));
      LoginModel lm = new LoginModel();
      lm.server_url = o.optString("server_url", null);
      lm.username = o.optString("username", null);
      lm.password = o.optString("password", null);
      lm.exp_date = o.optString("exp_date", null);
      return lm;
    } catch (Throwable t) { return null; }
  }

  /** The active playlist id, or null. */
  public String getPlaylistId() {
    return prefs.getString("playlist_id", null);
  }

  /** The resume rows, in stored order. */
  public List<ResumeModel> getResumeModels() {
    List<ResumeModel> rows = new ArrayList<>();
    try {
      JSONArray arr = new JSONArray(prefs.getString("resume", "[]"));
      for (int i = 0; i < arr.length(); i++) {
        JSONObject o = arr.getJSONObject(i);
        ResumeModel r = new ResumeModel();
        r.last_position = o.optLong("last_position");
        r.pro = o.optInt("pro");
        rows.add(r);
      }
    } catch (Throwable ignored) {}
    return rows;
  }
}
