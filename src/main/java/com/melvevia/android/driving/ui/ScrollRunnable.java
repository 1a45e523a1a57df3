/*
 * Scrolls the root scroll view to its bottom, then posts ScrollToBottomRunnable 100 ms later, so
 * the same scroll is repeated once after any layout change in that interval.
 */
package com.melvevia.android.driving.ui;

final class ScrollRunnable implements Runnable {
  final ScrollOnFocusChangeListener parent;

  ScrollRunnable(ScrollOnFocusChangeListener parent) {
    this.parent = parent;
  }

  @Override public final void run() {
    parent.activity.rootScroll.scrollTo(0, parent.activity.rootScroll.getBottom());
    parent.activity.handler.postDelayed(new ScrollToBottomRunnable(this), 100);
  }
}
