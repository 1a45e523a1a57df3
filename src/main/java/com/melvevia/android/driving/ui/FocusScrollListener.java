package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Login screen: on focus, waits 100 ms before scrolling to the bottom so the keyboard has time to
 * change the layout.
 */
final class FocusScrollListener implements View.OnFocusChangeListener {
  final LoginActivity activity;

  FocusScrollListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override public final void onFocusChange(View v, boolean hasFocus) {
    // Losing focus does nothing. Each gain of focus posts one fresh scroll, 100 ms later, on the
    // activity's handler.
    if (hasFocus) {
      activity.handler.postDelayed(new ScrollToBottomTask(activity), 100);
    }
  }
}
