package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Login screen: on focus, scrolls to the bottom after 100 ms and again after 200 ms, so the
 * keyboard has time to change the layout.
 */
final class FocusScrollListener implements View.OnFocusChangeListener {
  final LoginActivity activity;

  FocusScrollListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override public final void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      activity.handler.postDelayed(new ScrollToBottomTask(activity), 100);
      activity.handler.postDelayed(new ScrollToBottomTask(activity), 200);
    }
  }
}
