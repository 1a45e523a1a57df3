/*
 * When a layout pass moves the view's bottom edge up, for example from 1800 to 1200, the root
 * scroll view is scrolled to the old bottom value, 1800. Growth or no change leaves the scroll
 * alone.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class ScrollOnLayoutChangeListener implements View.OnLayoutChangeListener {
  final QuickLoginActivity activity;

  ScrollOnLayoutChangeListener(QuickLoginActivity activity) {
    this.activity = activity;
  }

  @Override public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    if (bottom < oldBottom) {
      new StringBuilder("DO MOVE =>").append(activity.rootScroll.getBottom());
      activity.rootScroll.scrollTo(0, oldBottom);
    }
  }
}
