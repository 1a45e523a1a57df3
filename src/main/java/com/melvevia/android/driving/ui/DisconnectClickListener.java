package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Click on the no-network banner: opens the system's network settings.
 */
final class DisconnectClickListener implements View.OnClickListener {

    final BaseActivity activity;

    DisconnectClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Opens the system wireless settings as a separate screen. No result is waited for or read
        // back.
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
