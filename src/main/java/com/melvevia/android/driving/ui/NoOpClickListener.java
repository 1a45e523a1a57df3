/*
 * Click listener whose onClick takes no action, so clicks on a view that carries it change
 * nothing.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final boolean enabled;

    NoOpClickListener(SettingsActivity settingsActivity, boolean enabled) {
        this.activity = settingsActivity;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(View view) {
    }
}
