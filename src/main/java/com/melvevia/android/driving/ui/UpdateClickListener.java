/*
 * Update button handler. It derives the package file name from the download URL and installs that
 * file from the app directory when the file exists and the "download_complete" preference is true.
 * Otherwise it starts DownloadService with the version info.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.view.View;

import com.melvevia.android.driving.entity.VersionResult;
import com.melvevia.android.driving.service.DownloadService;
import com.melvevia.android.driving.util.StorageUtils;

import java.io.File;

final class UpdateClickListener implements View.OnClickListener {
    final VersionResult versionResult;

    final BaseActivity activity;

    UpdateClickListener(BaseActivity activity, VersionResult versionResult) {
        this.activity = activity;
        this.versionResult = versionResult;
    }

    // installs an already downloaded package, otherwise starts the download
    @Override
    public final void onClick(View view) {
        // The name is the text after the last "/": "a/b/coach.apk" gives "coach.apk", and a URL
        // with no slash keeps the whole string, since -1 + 1 is 0.
        String filename = versionResult.downloadUrl.substring(versionResult.downloadUrl.lastIndexOf("/") + 1);
        File file = new File(StorageUtils.getAppDirectory(), filename);
        boolean downloadComplete = activity.prefs.getBoolean("download_complete", false);
        if (file.exists() && downloadComplete)
            BaseActivity.installApk(activity, file);
        else {
            Intent intent = new Intent(activity, DownloadService.class);
            intent.putExtra("version_info", versionResult);
            activity.startService(intent);
        }
    }
}
