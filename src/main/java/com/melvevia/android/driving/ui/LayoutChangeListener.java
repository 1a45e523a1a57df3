package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Login screen: when the layout gets shorter (for example when the keyboard opens), scrolls to the
 * old bottom so the lower fields stay visible.
 */
final class LayoutChangeListener implements View.OnLayoutChangeListener {
  final LoginActivity activity;

  LayoutChangeListener(LoginActivity activity) {
    this.activity = activity;
  }

  @Override public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // Only a shrinking bottom edge scrolls. When the layout grows, for example as the keyboard
    // closes, the scroll position is left alone.
    if (bottom < oldBottom) {
      activity.scrollView.scrollTo(0, oldBottom);
    }
  }
}
