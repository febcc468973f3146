/*
 * Fetches a remote JSON switch on a background thread, then on the main thread either blocks the
 * app with a non-cancelable maintenance dialog or reports that it may continue. checkMaintenance
 * is the entry point: it sets the shared isMaintenanceActive flag and calls the callback.
 * showMaintenanceDialog takes its text and accent color from the same JSON. The dialog's exit
 * button and its back key both end the process through exitApp.
 */
package com.telvito;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MaintenanceManager {
    public static final String MAINTENANCE_URL = "https://config.example/maintenance.json";
    /**
     * Shared with callers that gate input on it; within this class it is only ever set to true,
     * never reset.
     */
    public static boolean isMaintenanceActive = false;

    public interface Callback {
        void onResult(boolean isMaintenance);
    }

    /**
     * The callback runs on the main thread with the result, but never runs if the activity is
     * finishing by then, so callers must not depend on it firing.
     */
    public static void checkMaintenance(final Activity activity, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean maintenance = false;
                JSONObject json = null;
                HttpURLConnection con = null;
                try {
                    URL url = new URL(System.getProperty("maintenance.url", MAINTENANCE_URL));
                    con = (HttpURLConnection) url.openConnection();
                    // Connect and read each give up after 4000 ms, after which the catch reports
                    // no maintenance.
                    con.setConnectTimeout(4000);
                    con.setReadTimeout(4000);
                    con.setRequestMethod("GET");
                    con.setRequestProperty("User-Agent", "Mozilla/5.0");

                    int code = con.getResponseCode();
                    // Any status other than 200 counts as no maintenance.
                    if (code == 200) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            // readLine drops the line breaks, which the JSON parser does not need.
                            sb.append(line);
                        }
                        br.close();
                        con.disconnect();

                        json = new JSONObject(sb.toString());
                        if (json.has("maintenance")) {
                            // Only the maintenance key decides; a value that cannot be read as a
                            // boolean falls back to false.
                            maintenance = json.optBoolean("maintenance", false);
                        }
                    }
                } catch (Throwable t) {
                    // In case of errors (no internet, timeout, etc.) default to maintenance=false
                    maintenance = false;
                } finally {
                    // Also releases the connection and its stream on a non-200 status or a failed
                    // read.
                    if (con != null) con.disconnect();
                }

                final boolean finalMaintenance = maintenance;
                // The parsed object is passed on so the dialog can take its texts from the same
                // response.
                final JSONObject finalJson = json;
                
                // Posting to the main looper is required because the dialog and the callback touch
                // views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) return;
                        
                        if (finalMaintenance) {
                            // Set before the dialog and callback, so input handlers see
                            // maintenance as active immediately.
                            isMaintenanceActive = true;
                            showMaintenanceDialog(activity, finalJson);
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public static void showMaintenanceDialog(final Activity activity, JSONObject cfg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Built-in texts, replaced only by keys present in the config: title, message, subtitle
        // and text_color.
        String title = "صيانة التطبيق";
        String message = "التطبيق مقفول للصيانة";
        String subMessage = "نعتذر عن الإزعاج، نعمل حالياً على إجراء تحديثات وصيانة للتطبيق. يرجى المحاولة لاحقاً.";
        String colorHex = "#D4AF37";

        if (cfg != null) {
            if (cfg.has("title")) title = cfg.optString("title", title);
            if (cfg.has("message")) message = cfg.optString("message", message);
            if (cfg.has("subtitle")) subMessage = cfg.optString("subtitle", subMessage);
            if (cfg.has("text_color")) colorHex = cfg.optString("text_color", colorHex);
        }

        // Opaque gold fallback. "#D4AF37" parses to the same 0xFFD4AF37 because six-digit colors
        // get full alpha, while an unparseable value such as "#12" throws and leaves this fallback
        // in place.
        int color = 0xFFD4AF37;
        try {
            color = Color.parseColor(colorHex);
        } catch (Throwable ignored) {}

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Made non-cancelable here and again on the dialog, so back and outside taps cannot
        // dismiss it; back is handled by the key listener instead.
        builder.setCancelable(false);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // 24 dp of padding, for example 48 px on a density-2 screen.
        int pad = dp(activity, 24);
        root.setPadding(pad, pad, pad, pad);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#12161F"));
        bg.setCornerRadius(dp(activity, 16));
        // The border uses the same accent color as the title.
        bg.setStroke(dp(activity, 2), color);
        root.setBackground(bg);

        TextView tvIcon = new TextView(activity);
        tvIcon.setText("⚠️");
        tvIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
        tvIcon.setGravity(Gravity.CENTER);
        root.addView(tvIcon);

        TextView tvTitle = new TextView(activity);
        tvTitle.setText(title);
        tvTitle.setTextColor(color);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tvTitle.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        tvTitle.setGravity(Gravity.CENTER);
        // Each text view gets its own params so it can carry its own top margin.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.topMargin = dp(activity, 12);
        root.addView(tvTitle, lp1);

        TextView tvMsg = new TextView(activity);
        tvMsg.setText(message);
        tvMsg.setTextColor(Color.WHITE);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvMsg.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        tvMsg.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.topMargin = dp(activity, 12);
        root.addView(tvMsg, lp2);

        TextView tvSub = new TextView(activity);
        tvSub.setText(subMessage);
        tvSub.setTextColor(Color.parseColor("#CCCCCC"));
        tvSub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvSub.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.topMargin = dp(activity, 10);
        root.addView(tvSub, lp3);

        Button btnExit = new Button(activity);
        btnExit.setText("إغلاق التطبيق");
        btnExit.setTextColor(Color.WHITE);
        btnExit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btnExit.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setColor(Color.parseColor("#D32F2F"));
        btnBg.setCornerRadius(dp(activity, 8));
        btnExit.setBackground(btnBg);
        
        // The exit button spans the panel at a fixed 46 dp height.
        LinearLayout.LayoutParams lpBtn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 46));
        lpBtn.topMargin = dp(activity, 22);
        btnExit.setLayoutParams(lpBtn);

        final AlertDialog dialog = builder.create();
        dialog.setView(root);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp(activity);
            }
        });
        root.addView(btnExit);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back closes the whole app rather than the dialog, and returning true stops the
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    exitApp(activity);
                    return true;
                }
                return false;
            }
        });

        // Failures while showing, such as a window that is already gone, are swallowed: no dialog
        // appears, but the flag stays set.
        try {
            dialog.show();
            if (dialog.getWindow() != null) {
                // Cleared after show, so only the rounded panel drawable is visible instead of the
                // default dialog frame.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Finishes every activity in the task, then kills the process; System.exit runs only if
     * killProcess returns.
     */
    public static void exitApp(Activity activity) {
        if (activity != null) {
            try {
                activity.finishAffinity();
            } catch (Throwable ignored) {}
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable ignored) {}
        System.exit(0);
    }

    /**
     * Converts dp to pixels and truncates, so 1 dp at density 1.5 gives 1.5 and becomes 1 px.
     */
    private static int dp(android.content.Context ctx, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, ctx.getResources().getDisplayMetrics());
    }
}
