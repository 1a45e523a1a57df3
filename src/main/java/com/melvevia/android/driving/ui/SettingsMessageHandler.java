/*
 * Acts only on message 1, using the activity's versionClickCount. One tap either checks the server
 * for an update or shows an update that is already cached. Five or more taps cycle the mode stored
 * in app_mode.properties, show a toast and, two seconds later, log out and exit. Counts from 2 to
 * 4 do nothing, and the count is reset after every message 1.
 */
package com.melvevia.android.driving.ui;

import android.os.Handler;
import android.os.Message;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.util.StorageUtils;
import com.melvevia.android.driving.view.CustomToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

final class SettingsMessageHandler extends Handler {
    final SettingsActivity activity;

    SettingsMessageHandler(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            // If there is no cached result, or its versionCode is not above the installed one, the
            // server is queried. For example, with cached 13 and installed 12, the cached update
            // is shown without a request.
            if (this.activity.versionClickCount == 1) {
                if (this.activity.versionResult == null || this.activity.versionResult.versionCode <= this.activity.packageInfo.versionCode) {
                    this.activity.checkUpdate();
                } else {
                    this.activity.showUpdateDialog(this.activity.versionResult);
                }
            } else if (this.activity.versionClickCount >= 5) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    Properties properties = new Properties();
                    File file = new File(StorageUtils.getAppDirectory(), "app_mode.properties");
                    if (!file.exists()) {
                        // The file is created when missing so that loading it yields an empty
                        // Properties rather than throwing; the app directory may not exist yet.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    inputStream = new FileInputStream(file);
                    properties.load(inputStream);
                    inputStream.close();
                    // The next mode is taken from AppConfig.appMode, not from the APP_MODE value
                    // just loaded from the file.
                    String currentMode = AppConfig.appMode;
                    String toastText = "";
                    // cycle the app mode: Release -> Beta -> Test -> Release
                    if (currentMode.contentEquals("Release")) {
                        properties.setProperty("APP_MODE", "Beta");
                        toastText = "已经转为Beta版本";
                    } else if (currentMode.contentEquals("Beta")) {
                        properties.setProperty("APP_MODE", "Test");
                        toastText = "已经转为Test版本";
                    } else if (currentMode.contentEquals("Test")) {
                        properties.setProperty("APP_MODE", "Release");
                        toastText = "已经转为Release版本";
                    }
                    // If appMode is none of the three names, APP_MODE keeps its loaded value and
                    // an empty toast is shown, yet the logout is still scheduled.
                    CustomToast.makeText(this.activity, toastText);
                    // After 2000 ms, ModeSwitchRunnable runs requestLogout(false) through the
                    // activity's static handler.
                    SettingsActivity.handler.postDelayed(new ModeSwitchRunnable(this), 2000);
                    // Append mode makes store() write a new block after the existing contents;
                    // when the file is loaded, a later APP_MODE line replaces an earlier one.
                    outputStream = new FileOutputStream(file, true);
                    properties.store(outputStream, "");
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            // Reset after every message 1, so the next series of taps starts again from zero.
            this.activity.versionClickCount = 0;
        }
    }
}
