/*
 * Hides the soft keyboard whenever the attached view is touched, using the root scroll view's
 * window token. It returns false so the touch still reaches normal handling such as scrolling.
 */
package com.melvevia.android.driving.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class QuickLoginHideKeyboardListener implements View.OnTouchListener {
  final QuickLoginActivity activity;

  QuickLoginHideKeyboardListener(QuickLoginActivity activity) {
    this.activity = activity;
  }

  @Override public final boolean onTouch(View view, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.rootScroll.getWindowToken(), 0);
        return false;
  }
}
