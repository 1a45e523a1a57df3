/*
 * Handles a click that either installs an APK already on disk or starts DownloadService to fetch
 * the version described by the stored VersionResult.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.view.View;

import com.melvevia.android.driving.entity.VersionResult;
import com.melvevia.android.driving.service.DownloadService;
import com.melvevia.android.driving.util.StorageUtils;

import java.io.File;

final class DownloadClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final VersionResult result;

    DownloadClickListener(SettingsActivity settingsActivity, VersionResult versionResult) {
        this.activity = settingsActivity;
        this.result = versionResult;
    }

    @Override
    public final void onClick(View view) {
        // The file name is everything after the last slash of downloadUrl, e.g. "a/b/app-2.apk"
        // gives "app-2.apk"; with no slash, lastIndexOf returns -1 and the whole URL is used.
        String fileName = this.result.downloadUrl.substring(this.result.downloadUrl.lastIndexOf("/") + 1);
        File file = new File(StorageUtils.getAppDirectory(), fileName);
        boolean downloadComplete = this.activity.prefs.getBoolean("download_complete", false);
        // A file on disk is installed only when the download_complete preference is also true;
        // otherwise the download is started again.
        if (file.exists() && downloadComplete) {
            SettingsActivity.installApk(this.activity, file);
            return;
        }
        Intent intent = new Intent(this.activity, DownloadService.class);
        // The VersionResult travels as an intent extra, so it has to be Serializable or
        // Parcelable.
        intent.putExtra("version_info", this.result);
        this.activity.startService(intent);
    }
}
