/*
 * Builds and shows, on demand, a full-screen dimmed dialog that invites the user to join a
 * channel, with a join button that opens the channel link and a cancel button. display assembles
 * the whole view tree in code and styles both buttons through createButtonBg. It shares one focus
 * listener and one key listener between the buttons, so the dialog works with a remote's D-pad as
 * well as with touch. All sizes are given in dp and converted to pixels by dp.
 */
package com.telvito;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * نافذة الانضمام لقناة التلكرام.
 */
public class TelegramDialog {

    private static final String PREFS_NAME     = "viber_app_prefs";
    private static final String KEY_LAST_SHOWN = "tg_catalog_last_shown_ms";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static final long   INTERVAL_MS    = 24L * 60L * 60L * 1000L;

    /**
     * Used both for the join intent and in the message text, so changing it updates both.
     */
    private static final String TELEGRAM_URL =
            "https://channel.example/join";

    // ─── utils ───────────────────────────────────────────────────────────────
    private static int dp(Context ctx, int dp) {
        // Truncates to whole pixels, so 3 dp at density 1.5 gives 4.5 and becomes 4 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Returns one background whose look follows the view state. Focused and pressed share the
     * focus fill with a 3 dp stroke, any other state gets the normal fill with a 1 dp stroke, and
     * all use the same corner radius.
     */
    private static StateListDrawable createButtonBg(Context ctx,
            int normalFill,  int normalStroke,
            int focusFill,   int focusStroke,
            int radiusDp) {
        StateListDrawable sld = new StateListDrawable();
        int r  = dp(ctx, radiusDp);
        int sw = dp(ctx, 1);   // stroke normal
        int fw = dp(ctx, 3);   // stroke عند الـ focus

        // focused
        GradientDrawable focused = new GradientDrawable();
        focused.setShape(GradientDrawable.RECTANGLE);
        focused.setColor(focusFill);
        focused.setStroke(fw, focusStroke);
        focused.setCornerRadius(r);
        // A StateListDrawable uses the first entry whose states match, so focused is checked
        // before pressed, and a button that is both focused and pressed draws this entry.
        sld.addState(new int[]{android.R.attr.state_focused}, focused);

        // pressed
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setColor(focusFill);
        pressed.setStroke(fw, focusStroke);
        pressed.setCornerRadius(r);
        sld.addState(new int[]{android.R.attr.state_pressed}, pressed);

        // normal
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setColor(normalFill);
        normal.setStroke(sw, normalStroke);
        normal.setCornerRadius(r);
        // The empty state set matches every state, so it must be added last or it would hide the
        // focused and pressed entries.
        sld.addState(new int[]{}, normal);

        return sld;
    }

    // ─── dialog ──────────────────────────────────────────────────────────────
    static void display(final Activity activity) {
        // Returns quietly for a null or finishing activity, since no dialog can be attached to it.
        if (activity == null || activity.isFinishing()) return;

        final Dialog d = new Dialog(activity);
        // Requested before the content view is set, which a window feature requires.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = d.getWindow();
        if (w != null) {
            // The window itself is transparent and fills the screen, so the overlay's own
            // translucent color does the dimming.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            w.setGravity(Gravity.CENTER);
        }
        // Back dismisses the dialog with no action taken, the same result as the cancel button.
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        // خلفية شفّافة
        LinearLayout overlay = new LinearLayout(activity);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Alpha 190 of 255 covers the screen behind with a near-black tint at about 75%.
        overlay.setBackgroundColor(Color.argb(190, 8, 12, 18));
        overlay.setGravity(Gravity.CENTER);
        overlay.setOrientation(LinearLayout.VERTICAL);

        // الإطار الأساسي (صغير بشكل أنيق على جهاز الشاشة الكبيرة)
        final LinearLayout panel = new LinearLayout(activity);
        // A fixed 420 dp width, for example 840 px at density 2, rather than the screen width; the
        // height follows the content.
        panel.setLayoutParams(new LinearLayout.LayoutParams(
                dp(activity, 420),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(dp(activity, 24), dp(activity, 20), dp(activity, 24), dp(activity, 20));

        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setShape(GradientDrawable.RECTANGLE);
        panelBg.setColor(Color.argb(245, 18, 24, 38)); // ألوان داكنة فخمة
        panelBg.setStroke(dp(activity, 2), Color.argb(120, 0, 180, 255)); // إطار سماوي أزرق
        panelBg.setCornerRadius(dp(activity, 16));
        panel.setBackground(panelBg);

        // العنوان الرئيسي
        final TextView tvTitle = new TextView(activity);
        tvTitle.setText("قناة التلكرام الرسمية");
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setTextColor(Color.parseColor("#00E5FF")); // سماوي أنيق
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(0, 0, 0, dp(activity, 8));
        panel.addView(tvTitle);

        // خط فاصل زخرفي رفيع
        View divider = new View(activity);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                dp(activity, 180), dp(activity, 2));
        dividerParams.setMargins(0, dp(activity, 4), 0, dp(activity, 12));
        divider.setLayoutParams(dividerParams);
        GradientDrawable dividerGd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0, Color.parseColor("#00B0FF"), 0});
        divider.setBackground(dividerGd);
        panel.addView(divider);

        // الرسالة والوصف
        final TextView tvMsg = new TextView(activity);
        tvMsg.setText("أهلاً بكم في تطبيق EXAMPLE TV\n"
                + "انضم الآن إلى قناتنا الرسمية على التلكرام لمتابعة البث المباشر،"
                + " وأحدث القنوات والأفلام والمسلسلات والتحديثات الحصرية!\n\n"
                + "رابط القناة: " + TELEGRAM_URL);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMsg.setTextColor(Color.parseColor("#E2E8F0")); // رمادي فاتح مريح
        tvMsg.setGravity(Gravity.CENTER);
        // Adds 3 dp of extra space between lines on top of the normal spacing.
        tvMsg.setLineSpacing(dp(activity, 3), 1.0F);
        tvMsg.setPadding(dp(activity, 6), dp(activity, 4), dp(activity, 6), dp(activity, 18));
        panel.addView(tvMsg);

        // حاوية الأزرار
        LinearLayout buttonsRow = new LinearLayout(activity);
        buttonsRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonsRow.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, dp(activity, 6), 0, dp(activity, 6));
        buttonsRow.setLayoutParams(rowParams);

        // Focus handling
        final View.OnFocusChangeListener focusLis = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setScaleX(1.08f); v.setScaleY(1.08f);
                    if (v instanceof Button)
                        ((Button) v).setTextColor(Color.WHITE);
                } else {
                    v.setScaleX(1.0f);  v.setScaleY(1.0f);
                    if (v instanceof Button)
                        ((Button) v).setTextColor(Color.parseColor("#D0D7DE"));
                }
            }
        };

        // Key handling
        final View.OnKeyListener keyLis = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down is acted on, so one press clicks once; the matching key-up is
                // not consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        // Runs the button's click listener, so center, Enter and numpad Enter act
                        // like a tap.
                        v.performClick();
                        return true;
                    }
                }
                return false;
            }
        };

        // 1. زر الانضمام
        final Button joinBtn = new Button(activity);
        // A generated id is needed for the next-focus links below, which refer to views by id.
        joinBtn.setId(View.generateViewId());
        joinBtn.setText("انضمام");
        joinBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        joinBtn.setTypeface(Typeface.DEFAULT_BOLD);
        joinBtn.setTextColor(Color.WHITE);
        joinBtn.setFocusable(true);
        // Focusable in touch mode too, so the posted requestFocus can land even while the user is
        // touching the screen.
        joinBtn.setFocusableInTouchMode(true);
        // Join gets a blue fill that turns cyan with a white stroke when focused or pressed.
        joinBtn.setBackground(createButtonBg(activity,
                Color.parseColor("#0288D1"), // أزرق تلكرام جذاب
                Color.parseColor("#29B6F6"),
                Color.parseColor("#00E5FF"), // إطار سماوي
                Color.WHITE, 8));
        LinearLayout.LayoutParams joinParams = new LinearLayout.LayoutParams(
                dp(activity, 130), dp(activity, 42));
        joinParams.setMargins(dp(activity, 8), 0, dp(activity, 8), 0);
        joinBtn.setLayoutParams(joinParams);
        joinBtn.setOnFocusChangeListener(focusLis);
        joinBtn.setOnKeyListener(keyLis);
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    Intent in = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(TELEGRAM_URL));
                    // NEW_TASK lets the viewer start in its own task.
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(in);
                } catch (Throwable t) { t.printStackTrace(); }
                try { d.dismiss(); } catch (Throwable ignored) {}
            }
        });

        // 2. زر إلغاء
        final Button cancelBtn = new Button(activity);
        cancelBtn.setId(View.generateViewId());
        cancelBtn.setText("إلغاء");
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancelBtn.setTypeface(Typeface.DEFAULT_BOLD);
        cancelBtn.setTextColor(Color.parseColor("#D0D7DE"));
        cancelBtn.setFocusable(true);
        // Not focusable in touch mode, so a tap clicks cancel at once even while join holds focus.
        cancelBtn.setFocusableInTouchMode(false);
        // Cancel gets a dark translucent fill that turns red when focused, so focus shows in the
        // fill color, not only in the stroke.
        cancelBtn.setBackground(createButtonBg(activity,
                Color.argb(160, 45, 55, 72),  // رمادي داكن
                Color.argb(120, 113, 128, 150),
                Color.parseColor("#E53935"), // إطار أحمر عند التركيز
                Color.WHITE, 8));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                dp(activity, 130), dp(activity, 42));
        cancelParams.setMargins(dp(activity, 8), 0, dp(activity, 8), 0);
        cancelBtn.setLayoutParams(cancelParams);
        cancelBtn.setOnFocusChangeListener(focusLis);
        cancelBtn.setOnKeyListener(keyLis);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try { d.dismiss(); } catch (Throwable ignored) {}
            }
        });

        // ربط الأزرار ببعضها
        joinBtn.setNextFocusRightId(cancelBtn.getId());
        cancelBtn.setNextFocusLeftId(joinBtn.getId());

        buttonsRow.addView(joinBtn);
        buttonsRow.addView(cancelBtn);
        panel.addView(buttonsRow);

        overlay.addView(panel);
        d.setContentView(overlay);

        // If show fails, for example because the activity window is gone, the error is printed and
        // nothing appears.
        try {
            d.show();
            // تركيز تلقائي على زر الانضمام
            joinBtn.post(new Runnable() {
                @Override public void run() { joinBtn.requestFocus(); }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /**
     * Posts a DisplayRunnable when the dialog was last shown INTERVAL_MS or more ago (or never),
     * keeping the time under KEY_LAST_SHOWN.
     */
    public static void showIfNeeded(final Activity activity) {
        if (activity == null) return;
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (now - prefs.getLong(KEY_LAST_SHOWN, 0L) < INTERVAL_MS) return;
        prefs.edit().putLong(KEY_LAST_SHOWN, now).apply();
        new Handler(Looper.getMainLooper()).post(new DisplayRunnable(activity));
    }
}
