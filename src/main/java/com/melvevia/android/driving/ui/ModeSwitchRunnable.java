/*
 * Runs a logout that exits the app instead of returning to login; SettingsMessageHandler posts it
 * after switching the app mode.
 */
package com.melvevia.android.driving.ui;

final class ModeSwitchRunnable implements Runnable {
    final SettingsMessageHandler handler;

    ModeSwitchRunnable(SettingsMessageHandler settingsMessageHandler) {
        this.handler = settingsMessageHandler;
    }

    @Override
    public final void run() {
        this.handler.activity.requestLogout(false);
    }
}
