/*
 * Makes a click behave like the system Back key on the settings screen by calling the activity's
 * onBackPressed.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class SettingsBackListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsBackListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
