package com.fenvozo.glass;

import android.app.Activity;

/**
 * Shows hero item `index` on the home screen.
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
        if (activity != null && !activity.isFinishing()) GlassHomeBinder.bindHeroAt(activity, index);
    }
}
