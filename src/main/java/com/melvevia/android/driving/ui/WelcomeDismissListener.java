/*
 * Once the welcome screen's update dialog is dismissed, it calls WelcomeActivity.startNextActivity
 * with the intents held by the runnable that installed it.
 */
package com.melvevia.android.driving.ui;

import android.content.DialogInterface;

final class WelcomeDismissListener
        implements DialogInterface.OnDismissListener {
    final WelcomeNavigateRunnable runnable;

    WelcomeDismissListener(WelcomeNavigateRunnable welcomeNavigateRunnable) {
        runnable = welcomeNavigateRunnable;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        WelcomeActivity.startNextActivity(runnable.activity, runnable.mainIntent, runnable.loginIntent);
    }
}
