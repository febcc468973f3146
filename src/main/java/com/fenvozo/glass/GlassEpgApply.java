package com.fenvozo.glass;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Applies category and EPG text to the hero labels, hiding empty labels/rows.
 */
public class GlassEpgApply implements Runnable
{
    private final Activity activity;
    private final String category;
    private final String epg;

    public GlassEpgApply(Activity activity, String category, String epg)
    {
        this.activity = activity;
        this.category = category;
        this.epg = epg;
    }

    /**
     * Ids that are missing or not a `TextView` are skipped; null or empty text hides the label.
     */
    private static void setOrHide(Activity a, int id, String text)
    {
        View v = a.findViewById(id);
        if (v == null || !(v instanceof TextView)) return;
        if (text == null || text.length() == 0)
        {
            v.setVisibility(View.GONE);
        }
        else
        {
            TextView tv = (TextView) v;
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Touches views, so it must run on the UI thread.
     */
    public void run()
    {
        if (activity == null) return;
        // Any exception is swallowed, which can leave some labels updated and others not.
        try
        {
            setOrHide(activity, R.id.hero_category, category);
            setOrHide(activity, R.id.hero_epg, epg);

            View epgRow = activity.findViewById(R.id.hero_epg_row);
            if (epgRow != null)
            {
                // The row is shown only when both category and EPG text are non-empty; with just
                // one of them it stays hidden.
                if (category != null && category.length() > 0 && epg != null && epg.length() > 0)
                {
                    epgRow.setVisibility(View.VISIBLE);
                }
                else
                {
                    epgRow.setVisibility(View.GONE);
                }
            }
        }
        catch (Throwable t) { /* defensive */ }
    }
}
