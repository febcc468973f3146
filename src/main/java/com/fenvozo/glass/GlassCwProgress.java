package com.fenvozo.glass;

import android.view.View;
import android.view.ViewGroup;

/** Sizes the resume bar's fill to the percent of the track's width (0 to 100). */
public class GlassCwProgress implements Runnable
{
    private final View track;
    private final View fill;
    private final int pct;

    public GlassCwProgress(View track, View fill, int pct)
    {
        this.track = track;
        this.fill = fill;
        this.pct = pct;
    }

    public void run()
    {
        try
        {
            ViewGroup.LayoutParams lp = fill.getLayoutParams();
            lp.width = track.getWidth() * Math.max(0, Math.min(100, pct)) / 100;
            fill.setLayoutParams(lp);
        }
        catch (Throwable t) { /* defensive */ }
    }
}
