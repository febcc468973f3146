/*
 * Wraps an activity in a Runnable that calls TelegramDialog.display only when the activity is
 * non-null and not finishing, and prints any failure.
 */
package com.telvito;

import android.app.Activity;

class DisplayRunnable implements Runnable {
    final Activity activity;

    DisplayRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity != null && !activity.isFinishing()) {
                TelegramDialog.display(activity);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
