/*
 * Shows a full-screen intro image while the maintenance check runs, then opens the main activity
 * once. When the check reports no maintenance, a 1.2-second timer, a key press, a touch or back
 * all call goNext, and the done flag lets only the first of them navigate. During maintenance,
 * navigation is blocked and back exits the app.
 */
package com.telvito;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvozo.livestore.R;

public class IntroActivity extends Activity implements Runnable {
  /**
   * Set on the first goNext call, so later timers or input events do nothing.
   */
  private boolean done = false;
  /**
   * Set when the maintenance check reports no maintenance; until then goNext does nothing.
   */
  private boolean cleared = false;

  private synchronized void goNext() {
    if (done || !cleared) return;
    done = true;
    try {
      // The target is loaded by name; if it cannot be found or started, the catch simply finishes
      // this activity.
      Class<?> cls = Class.forName("com.fenvozo.livestore.MainActivity");
      Intent i = new Intent(this, cls);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(i);
      finish();
      // Zero resources suppress the exit and enter animation for this switch.
      overridePendingTransition(0,0);
    } catch (Throwable t) {
      finish();
    }
  }

  @Override public void onCreate(Bundle b) {
    super.onCreate(b);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
      | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    FrameLayout root = new FrameLayout(this);
    root.setBackgroundColor(Color.BLACK);

    ImageView iv = new ImageView(this);
    iv.setImageResource(R.drawable.intro_glass); // <-- صورة الإنترو
    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    iv.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    root.addView(iv);

    setContentView(root);

    // شغل نظام الصيانة أولاً قبل أي تأخير
    MaintenanceManager.checkMaintenance(this, new MaintenanceManager.Callback() {
      @Override public void onResult(boolean isMaintenance) {
        // With maintenance on, nothing is scheduled, so the dialog stays up and the user can only
        // exit.
        if (!isMaintenance) {
          cleared = true;
          // في حالة عدم وجود صيانة، انتقل بعد مهلة قصيرة
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){ public void run(){ goNext(); }}, 1200);
        }
      }
    });
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) { 
    // Input before the check answers does nothing (goNext waits for it); after a check with no
    // maintenance, input skips the delay and navigates at once.
    if (!MaintenanceManager.isMaintenanceActive) {
      goNext(); 
      return true; 
    }
    return super.onKeyDown(keyCode, event); 
  }
  @Override public boolean onTouchEvent(MotionEvent e) { 
    if (!MaintenanceManager.isMaintenanceActive) {
      goNext(); 
      return true; 
    }
    return super.onTouchEvent(e); 
  }
  @Override public void onBackPressed() { 
    if (!MaintenanceManager.isMaintenanceActive) {
      goNext(); 
    } else {
      MaintenanceManager.exitApp(this);
    }
  }
  @Override public void run() {
    if (!MaintenanceManager.isMaintenanceActive) goNext();
  }
}
