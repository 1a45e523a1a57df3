/*
 * Holds the main and login intents passed on to WelcomeActivity.startNextActivity, and lets that
 * call wait behind the update dialog.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;

final class WelcomeNavigateRunnable
        implements Runnable {
    final Intent mainIntent;
    final Intent loginIntent;
    final WelcomeActivity activity;

    WelcomeNavigateRunnable(WelcomeActivity welcomeActivity, Intent mainIntent, Intent loginIntent) {
        activity = welcomeActivity;
        this.mainIntent = mainIntent;
        this.loginIntent = loginIntent;
    }

    // waits for a visible dialog to be dismissed before moving on
    @Override
    public final void run() {
        // Setting this dismiss listener replaces any listener already on the dialog.
        if (activity.updateDialog != null && activity.updateDialog.isShowing())
            activity.updateDialog.setOnDismissListener(new WelcomeDismissListener(this));
        else
            WelcomeActivity.startNextActivity(activity, mainIntent, loginIntent);
    }
}
