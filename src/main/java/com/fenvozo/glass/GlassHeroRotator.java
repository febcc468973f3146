package com.fenvozo.glass;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONArray;

/**
 * Every HERO_ROTATE_MS, swaps the hero to the next item (after the last, the first) through
 * GlassHeroSwap, until the activity finishes.
 */
public class GlassHeroRotator implements Runnable
{
    private final Activity activity;
    private final Handler handler;

    public GlassHeroRotator(Activity activity, Handler handler)
    {
        this.activity = activity;
        this.handler = handler;
    }

    public void run()
    {
        if (activity == null || activity.isFinishing()) return;
        JSONArray hero = GlassHomeBinder.heroResults;
        if (hero != null && hero.length() > 1)
        {
            handler.post(new GlassHeroSwap(activity, (GlassHomeBinder.heroIndex + 1) % hero.length()));
        }
        handler.postDelayed(this, GlassHomeBinder.HERO_ROTATE_MS);
    }
}
