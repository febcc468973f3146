package com.fenvozo.glass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

/**
 * One instance is the listener for the main menu list, the sub-dialog choice list and its OK
 * button; `state` tells which dialog a click came from.
 */
public class FormatMenu implements View.OnClickListener, DialogInterface.OnClickListener
{
    public Context context;
    public int state;   // 0=main, 1=timefmt, 2=datefmt, 3=tempunit
    public int sel;

    public FormatMenu(Context ctx) { context = ctx; }

    @Override
    public void onClick(View v)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.GlassDialog);
        b.setTitle("Format & Units");
        b.setItems(new CharSequence[]{"Time Format", "Date Format", "Temperature"}, this);
        // Reset before showing, so the next list click is read as a main-menu pick even after a
        // sub-dialog was cancelled.
        state = 0;
        AlertDialog dlg = b.show();
        dlg.getWindow().setBackgroundDrawableResource(R.drawable.bg_glass_dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (state == 0)
        {
            // main menu item selected
            dialog.dismiss();
            SharedPreferences prefs =
                context.getSharedPreferences("glass_format", Context.MODE_PRIVATE);

            int idx;
            String key;
            // Any index other than 0 or 1 falls through to temperature.
            if (which == 0) { state = 1; key = "time_format"; }
            else if (which == 1) { state = 2; key = "date_format"; }
            else { state = 3; key = "temp_unit"; }
            // Nothing stored yet gives 0, the "System (auto)" entry of every list.
            idx = prefs.getInt(key, 0);
            // Seeded with the stored value, so pressing OK without touching a choice writes back
            // the same index.
            sel = idx;

            // show sub-dialog with choices
            String[] choices;
            String title;
            if (state == 1) {
                title = "Time Format";
                choices = new String[]{"System (auto)", "12-hour", "24-hour"};
            } else if (state == 2) {
                title = "Date Format";
                choices = new String[]{"System (auto)", "24 May", "24 May 2026", "24/05/2026", "05/24/2026"};
            } else {
                title = "Temperature";
                choices = new String[]{"System (auto)", "Celsius", "Fahrenheit"};
            }

            AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.GlassDialog);
            b.setTitle(title);
            // The stored int is the position in this array; reordering or inserting entries
            // changes what saved values mean.
            b.setSingleChoiceItems(choices, idx, this);
            b.setPositiveButton("OK", this);
            // No listener, so cancelling saves nothing.
            b.setNegativeButton("CANCEL", null);
            AlertDialog dlg = b.show();
            dlg.getWindow().setBackgroundDrawableResource(R.drawable.bg_glass_dialog);
            return;
        }

        // List taps give an index of 0 or more; the OK button gives
        // `DialogInterface.BUTTON_POSITIVE`, which is negative.
        if (which < 0) // OK clicked
        {
            SharedPreferences prefs =
                context.getSharedPreferences("glass_format", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            // Must match the key chosen for each state in the main-menu branch above.
            String key = (state == 1) ? "time_format" : (state == 2) ? "date_format" : "temp_unit";
            ed.putInt(key, sel);
            ed.apply();
            dialog.dismiss();
            // go back to main menu
            onClick(null);
            return;
        }

        // A choice tap only records the index; nothing is saved until OK.
        sel = which;
    }
}
