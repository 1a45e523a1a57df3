/*
 * Last step of the focus-scroll chain: it scrolls the root scroll view to its bottom once more and
 * schedules nothing further.
 */
package com.melvevia.android.driving.ui;

final class ScrollToBottomRunnable implements Runnable {
  final ScrollRunnable parent;

  ScrollToBottomRunnable(ScrollRunnable parent) {
    this.parent = parent;
  }

  @Override public final void run() {
    parent.parent.activity.rootScroll.scrollTo(0, parent.parent.activity.rootScroll.getBottom());
  }
}
