/*
 * Fetches a live channel's current programme title and its category name from the IPTV server,
 * then hands both to the UI thread through GlassEpgApply. The short-EPG call asks for one listing
 * and decodes that listing's base64 title as UTF-8. The category name comes from scanning the full
 * live category list for the stored category id. A failure is logged, and whatever was gathered
 * before it is still applied.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a live channel's current programme (short EPG, titles base64 as the protocol sends them)
 * and its category name from the IPTV server, then applies both through GlassEpgApply.
 */
public class GlassEpg implements Runnable
{
    private final Activity activity;
    private final String streamId;
    private final String categoryId;

    public GlassEpg(Activity activity, String streamId, String categoryId)
    {
        this.activity = activity;
        this.streamId = streamId;
        this.categoryId = categoryId;
    }

    public void run()
    {
        // Both values start empty, so a failed or absent fetch still reaches GlassEpgApply with
        // blank text rather than null.
        String epg = "";
        String category = "";
        try
        {
            String body = GlassHomeRefresh.fetch(GlassCwArt.api(activity,
                "get_short_epg&stream_id=" + Uri.encode(streamId) + "&limit=1"));
            JSONArray listings = body == null ? null : new JSONObject(body).optJSONArray("epg_listings");
            if (listings != null && listings.length() > 0)
            {
                // Only the first listing is read, and limit=1 asks for just that one.
                byte[] title = Base64.decode(listings.getJSONObject(0).optString("title", ""), Base64.DEFAULT);
                epg = new String(title, "UTF-8");
            }
            String cats = GlassHomeRefresh.fetch(GlassCwArt.api(activity, "get_live_categories"));
            JSONArray arr = cats == null ? new JSONArray() : new JSONArray(cats);
            for (int i = 0; i < arr.length(); i++)
            {
                JSONObject c = arr.optJSONObject(i);
                // The loop does not break, so if several categories share the id the last one
                // wins.
                if (c != null && c.optString("category_id").equals(categoryId)) category = c.optString("category_name", "");
            }
        }
        catch (Throwable t) { Log.w("GlassEpg", "epg_err", t); }
        // This sits outside the try, so the apply runs even after an exception, with the values
        // gathered so far.
        activity.runOnUiThread(new GlassEpgApply(activity, category, epg));
    }
}
