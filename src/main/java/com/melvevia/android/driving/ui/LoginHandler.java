package com.melvevia.android.driving.ui;

import android.os.Handler;
import android.os.Message;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.util.StorageUtils;
import com.melvevia.android.driving.view.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Handles the delayed tap message of the login screen's mode label, like SettingsMessageHandler
 * does for the version row: five or more taps within the window cycle the app mode
 * (Release -> Beta -> Test -> Release) in app_mode.properties, which the next start reads.
 */
final class LoginHandler extends Handler {
    final LoginActivity activity;

    LoginHandler(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        // Only message 1 is handled. The tap count is read once, when the delayed message arrives
        // after the taps.
        if (message.what == 1) {
            if (this.activity.clickCount >= 5) {
                // Any value other than Release or Beta, Test included, moves to Release.
                // contentEquals is case-sensitive, so a differently cased name also goes to
                // Release.
                String mode = AppConfig.appMode.contentEquals("Release") ? "Beta"
                        : AppConfig.appMode.contentEquals("Beta") ? "Test" : "Release";
                Properties properties = new Properties();
                properties.setProperty("APP_MODE", mode);
                // Appended like the settings screen does; on reload the last APP_MODE wins. The app
                // directory may not exist yet.
                File file = new File(StorageUtils.getAppDirectory(), "app_mode.properties");
                file.getParentFile().mkdirs();
                try (OutputStream outputStream = new FileOutputStream(file, true)) {
                    properties.store(outputStream, "");
                    CustomToast.makeText(this.activity, "已经转为" + mode + "版本");
                } catch (Exception e) {
                    // A write failure is only printed, and no toast appears. The count below is
                    // still reset.
                    e.printStackTrace();
                }
            }
            // The count is reset on every message, so taps only add up within one window.
            LoginActivity.resetClickCount(this.activity);
        }
    }
}
