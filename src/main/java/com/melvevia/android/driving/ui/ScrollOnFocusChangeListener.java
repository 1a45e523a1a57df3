/*
 * When the watched field gains focus, it posts ScrollRunnable through the activity's handler,
 * which starts a two-step scroll to the bottom; losing focus does nothing.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class ScrollOnFocusChangeListener implements View.OnFocusChangeListener {
  final QuickLoginActivity activity;

  ScrollOnFocusChangeListener(QuickLoginActivity activity) {
    this.activity = activity;
  }

  @Override public final void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      // 延迟100毫秒后滚动到底部
      activity.handler.postDelayed(new ScrollRunnable(this), 100);
    }
  }
}
