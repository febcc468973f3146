package com.fenvozo.livestore.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The whole screen is built in code with no layout file: a centred panel with a link and two
 * buttons, set up for D-pad navigation.
 */
public class SportsWebActivity extends Activity {

    /**
     * Shown as text and opened by the button; both read this one constant.
     */
    private static final String TELEGRAM_URL = "https://t.me/ExampleChannel";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // ========== ROOT ==========
        LinearLayout root = new LinearLayout(this);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        GradientDrawable rootBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
            Color.parseColor("#0A0E17"), Color.parseColor("#121927"), Color.parseColor("#080C14")
        });
        root.setBackground(rootBg);

        // ========== POPUP PANEL ==========
        LinearLayout panel = new LinearLayout(this);
        // 480dp wide with 32dp side padding leaves 416dp for the content.
        LinearLayout.LayoutParams panelLp = new LinearLayout.LayoutParams(dp(this, 480), ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.setLayoutParams(panelLp);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(dp(this, 32), dp(this, 28), dp(this, 32), dp(this, 28));

        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setShape(GradientDrawable.RECTANGLE);
        panelBg.setColor(Color.argb(240, 18, 26, 42));
        panelBg.setStroke(dp(this, 2), Color.argb(160, 0, 180, 255));
        panelBg.setCornerRadius(dp(this, 16));
        panel.setBackground(panelBg);

        // Title
        TextView title = new TextView(this);
        title.setText("Sports Guide");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.parseColor("#00E5FF"));
        title.setGravity(Gravity.CENTER);
        panel.addView(title);

        // Divider
        View divider = new View(this);
        LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(dp(this, 200), dp(this, 2));
        divLp.setMargins(0, dp(this, 8), 0, dp(this, 18));
        divider.setLayoutParams(divLp);
        GradientDrawable divBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
            Color.TRANSPARENT, Color.parseColor("#00B0FF"), Color.TRANSPARENT
        });
        divider.setBackground(divBg);
        panel.addView(divider);

        // Subtitle
        TextView subtitle = new TextView(this);
        subtitle.setText("للاشتراك في خدماتنا المدفوعه تواصل معنا على قناتنا التلكرام");
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        subtitle.setTypeface(Typeface.DEFAULT_BOLD);
        subtitle.setTextColor(Color.WHITE);
        subtitle.setGravity(Gravity.CENTER);
        // 4dp of extra spacing is added between lines, with the multiplier kept at 1.
        subtitle.setLineSpacing(dp(this, 4), 1.0f);
        panel.addView(subtitle);

        // URL
        TextView urlText = new TextView(this);
        urlText.setText(TELEGRAM_URL);
        urlText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        urlText.setTextColor(Color.parseColor("#64B5F6"));
        urlText.setGravity(Gravity.CENTER);
        urlText.setPadding(0, dp(this, 10), 0, dp(this, 22));
        panel.addView(urlText);

        // ========== BUTTONS ==========
        LinearLayout btnRow = new LinearLayout(this);
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setGravity(Gravity.CENTER);
        btnRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Shared focus listener for scale + text color on blur
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setScaleX(1.08f);
                    v.setScaleY(1.08f);
                    if (v instanceof Button) {
                        ((Button) v).setTextColor(Color.WHITE);
                    }
                } else {
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                    if (v instanceof Button) {
                        ((Button) v).setTextColor(Color.parseColor("#D0D7DE"));
                    }
                }
            }
        };

        // Shared key listener: handle DPAD_CENTER / KEYCODE_ENTER / NUMPAD_ENTER
        View.OnKeyListener keyHandler = new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled; key-up is passed on. Held-key repeats are also
                // key-down, so holding the key clicks repeatedly.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    v.performClick();
                    return true;
                }
                return false;
            }
        };

        // Telegram button
        final Button btnTelegram = new Button(this);
        // An id is needed because the focus links below refer to the buttons by id.
        btnTelegram.setId(View.generateViewId());
        btnTelegram.setText("تواصل عبر التلكرام");
        btnTelegram.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btnTelegram.setTypeface(Typeface.DEFAULT_BOLD);
        btnTelegram.setTextColor(Color.WHITE);
        btnTelegram.setFocusable(true);
        // In touch mode, the first tap on an unfocused button only focuses it and does not click.
        btnTelegram.setFocusableInTouchMode(true);
        btnTelegram.setBackground(createButtonBg(this,
            Color.parseColor("#0288D1"), Color.parseColor("#29B6F6"),
            Color.parseColor("#00E5FF"), Color.WHITE, 8));
        // The two buttons plus 8dp margins on each side take 160+120+32 = 312dp, which fits the
        // panel's 416dp content width.
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(dp(this, 160), dp(this, 44));
        btnLp.setMargins(dp(this, 8), 0, dp(this, 8), 0);
        btnTelegram.setLayoutParams(btnLp);
        btnTelegram.setOnFocusChangeListener(focusListener);
        btnTelegram.setOnKeyListener(keyHandler);
        btnTelegram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent tgIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TELEGRAM_URL));
                    // The link opens in a separate task.
                    tgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(tgIntent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        btnRow.addView(btnTelegram);

        // Back button
        Button btnBack = new Button(this);
        btnBack.setId(View.generateViewId());
        btnBack.setText("رجوع");
        btnBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btnBack.setTypeface(Typeface.DEFAULT_BOLD);
        btnBack.setTextColor(Color.parseColor("#D0D7DE"));
        btnBack.setFocusable(true);
        btnBack.setFocusableInTouchMode(true);
        btnBack.setBackground(createButtonBg(this,
            Color.argb(160, 45, 55, 72), Color.argb(120, 113, 128, 150),
            Color.parseColor("#546E7A"), Color.WHITE, 8));
        LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(dp(this, 120), dp(this, 44));
        backLp.setMargins(dp(this, 8), 0, dp(this, 8), 0);
        btnBack.setLayoutParams(backLp);
        btnBack.setOnFocusChangeListener(focusListener);
        btnBack.setOnKeyListener(keyHandler);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        btnRow.addView(btnBack);

        // ========== MANUAL FOCUS NAVIGATION ==========
        btnTelegram.setNextFocusRightId(btnBack.getId());
        btnBack.setNextFocusLeftId(btnTelegram.getId());

        panel.addView(btnRow);

        // ========== ADD TO ROOT ==========
        root.addView(panel);
        setContentView(root);

        // Request focus on first focusable (Telegram button)
        btnTelegram.post(new Runnable() {
            public void run() {
                btnTelegram.requestFocus();
            }
        });
    }

    // ========== HELPERS ==========

    private static int dp(Context ctx, int dp) {
        // The cast truncates: at density 1.5, 2dp becomes 3px. Below density 1.0, 1dp becomes 0px,
        // which drops the border.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Create a StateListDrawable for focusable button states.
     * @param normalFill fill color for the normal state
     * @param normalStrokeColor border color for the normal state
     * @param focusedFill fill color for the focused and pressed states
     * @param focusedStrokeColor border color for the focused and pressed states
     * @param radiusDp corner radius in dp
     */
    private static StateListDrawable createButtonBg(Context ctx,
            int normalFill, int normalStrokeColor,
            int focusedFill, int focusedStrokeColor,
            int radiusDp)
    {
        // StateListDrawable uses the first state set that matches, so the order of `addState`
        // calls matters.
        StateListDrawable states = new StateListDrawable();
        int rPx = dp(ctx, radiusDp);
        int sw = dp(ctx, 1);
        int swFocus = dp(ctx, 3);

        // Focused state
        GradientDrawable focusedBg = new GradientDrawable();
        focusedBg.setShape(GradientDrawable.RECTANGLE);
        focusedBg.setColor(focusedFill);
        focusedBg.setStroke(swFocus, focusedStrokeColor);
        focusedBg.setCornerRadius(rPx);
        states.addState(new int[] { android.R.attr.state_focused }, focusedBg);

        // Pressed state
        GradientDrawable pressedBg = new GradientDrawable();
        pressedBg.setShape(GradientDrawable.RECTANGLE);
        pressedBg.setColor(focusedFill);
        pressedBg.setStroke(swFocus, focusedStrokeColor);
        pressedBg.setCornerRadius(rPx);
        states.addState(new int[] { android.R.attr.state_pressed }, pressedBg);

        // Normal
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setShape(GradientDrawable.RECTANGLE);
        normalBg.setColor(normalFill);
        normalBg.setStroke(sw, normalStrokeColor);
        normalBg.setCornerRadius(rPx);
        // The empty state set matches everything, so it must be added last or it hides the focused
        // and pressed looks.
        states.addState(new int[] {}, normalBg);

        return states;
    }
}
