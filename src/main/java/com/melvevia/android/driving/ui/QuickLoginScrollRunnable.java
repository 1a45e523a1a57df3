/*
 * Scrolls the quick-login root scroll view to y equal to its getBottom() when run, bringing its
 * lower content into view.
 */
package com.melvevia.android.driving.ui;

final class QuickLoginScrollRunnable implements Runnable {
final QuickLoginActivity activity;

  QuickLoginScrollRunnable(QuickLoginActivity activity) {
    this.activity = activity;
  }
  @Override public final void run() {
    activity.rootScroll.scrollTo(0, activity.rootScroll.getBottom());
  }
}
