package com.melvevia.android.driving.ui;

/**
 * Scrolls the login form to its bottom.
 */
final class ScrollToBottomTask implements Runnable {
  final LoginActivity activity;

  ScrollToBottomTask(LoginActivity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    // ScrollView clamps the offset, so getBottom reaches the end of the form.
    activity.scrollView.scrollTo(0, activity.scrollView.getBottom());
  }
}
