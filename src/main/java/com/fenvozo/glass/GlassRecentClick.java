package com.fenvozo.glass;

import android.app.Activity;
import android.view.View;

import com.fenvozo.livestore.activities.HomeActivity;

import org.json.JSONObject;

public class GlassRecentClick implements View.OnClickListener
{
    private final Activity activity;
    private final JSONObject item;
    private final int mode;

    public GlassRecentClick(Activity activity, JSONObject item, int mode)
    {
        this.activity = activity;
        this.item = item;
        this.mode = mode;
    }

    public void onClick(View v)
    {
        // Any failure is swallowed, so a click that cannot be handled does nothing.
        try {
            // Clicks from any other activity type are ignored.
            if (activity instanceof HomeActivity) {
                HomeActivity home = (HomeActivity) activity;
                
                if (item != null) {
                    // Item data available: open it directly
                    home.glassOpenRecent(item);
                } else {
                    // No data: trigger click on the real UI view
                    int targetId = (mode == 1) ? R.id.nav_movies : R.id.nav_series;
                    View nativeTarget = home.findViewById(targetId);
                    // If that view is not in the current layout, nothing happens.
                    if (nativeTarget != null) nativeTarget.performClick();
                }
            }
        } catch (Throwable e) {
            // Silence errors
        }
    }
}
