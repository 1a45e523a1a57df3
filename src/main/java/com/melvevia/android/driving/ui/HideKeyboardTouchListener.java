package com.melvevia.android.driving.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Login screen: any touch hides the soft keyboard (as QuickLoginHideKeyboardListener does
 * for quick login). Returning false lets the touch continue to be handled as normal.
 */
final class HideKeyboardTouchListener implements View.OnTouchListener {
  final LoginActivity activity;

  HideKeyboardTouchListener(LoginActivity activity) {
    this.activity = activity;
  }

  /**
   * Runs for every touch event, not only the first of a gesture.
   */
  @Override public final boolean onTouch(View view, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The scroll view only supplies the window token. Flag 0 hides the keyboard even when the
        // user opened it explicitly.
        imm.hideSoftInputFromWindow(activity.scrollView.getWindowToken(), 0);
        return false;
  }
}
