package com.melvevia.android.driving.ui;

/** 执行Activity的返回操作 */
final class BackPressRunnable implements Runnable {

    final PasswordChangeCallback callback;

    BackPressRunnable(PasswordChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Runs on whatever thread posts it; the activity is reached through the callback, so the
        // callback's activity must still be set when this fires.
        callback.activity.onBackPressed();
    }
}
