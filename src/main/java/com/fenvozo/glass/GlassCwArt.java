package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fenvozo.livestore.models.LoginModel;
import com.fenvozo.livestore.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a movie's info (genre and backdrop) from the IPTV server of the stored login, caches it as
 * "glass_vodinfo_" + id = "info\nimageUrl" and applies it to the Continue Watching card.
 */
public class GlassCwArt implements Runnable
{
    private final Activity activity;
    private final String streamId;

    public GlassCwArt(Activity activity, String streamId)
    {
        this.activity = activity;
        this.streamId = streamId;
    }

    public void run()
    {
        final Activity a = activity;
        try
        {
            String body = GlassHomeRefresh.fetch(api(a, "get_vod_info&vod_id=" + Uri.encode(streamId)));
            JSONObject info = body == null ? null : new JSONObject(body).optJSONObject("info");
            if (info == null) return;
            final String text = info.optString("genre", "");
            JSONArray backdrops = info.optJSONArray("backdrop_path");
            final String image = backdrops != null && backdrops.length() > 0
                ? backdrops.optString(0, "") : info.optString("movie_image", "");
            a.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).edit()
                .putString("glass_vodinfo_" + streamId, text + "\n" + image).apply();
            a.runOnUiThread(new Runnable() {
                public void run() { GlassHomeBinder.applyMovieInfo(a, text, image); }
            });
        }
        catch (Throwable t) { Log.w("GlassCwArt", "vodinfo_err", t); }
    }

    /** The player API address of the stored login for one action, or null without a login. */
    static String api(Context ctx, String action)
    {
        LoginModel lm = new PreferenceHelper(ctx).getLoginModel();
        if (lm == null || lm.getServer_url() == null) return null;
        return lm.getServer_url() + "/player_api.php?username=" + Uri.encode(lm.getUsername())
            + "&password=" + Uri.encode(lm.getPassword()) + "&action=" + action;
    }
}
