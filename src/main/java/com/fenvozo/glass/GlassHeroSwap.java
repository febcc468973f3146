package com.fenvozo.glass;

import android.app.Activity;

/**
 * Keeps the activity and index it was built with; running it changes nothing.
 */
public class GlassHeroSwap implements Runnable
{
    private final Activity activity;
    private final int index;

    public GlassHeroSwap(Activity activity, int index)
    {
        this.activity = activity;
        this.index = index;
    }

    public void run()
    {
    }
}
