package com.fenvozo.glass;

import android.app.Activity;
import android.os.Handler;

/**
 * Keeps the activity and handler it was built with; running it changes nothing.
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
    }
}
