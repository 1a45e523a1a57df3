/*
 * Starts a logout that returns to the login screen, showing a loading indicator before the request
 * is made.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class LogoutClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    LogoutClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showLoading("正在退出");
        this.activity.requestLogout(true);
    }
}
