/*
 * Handles an update-check response by comparing the server's versionCode with the installed
 * packageInfo.versionCode. A newer version shows the upgrade badge and the update dialog.
 * Otherwise a latest-version toast appears and both the badge and the cached version info are
 * cleared. Errors only show a failure toast.
 */
package com.melvevia.android.driving.ui;

import android.view.View;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.VersionResult;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

final class VersionCheckCallback implements ServerService.Callback {
    final SettingsActivity activity;

    VersionCheckCallback(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override // com.melvevia.android.driving.service.ServerService.Callback
    public final void onSuccess(Object obj) {
        this.activity.dismissLoading();
        VersionResult versionResult = (VersionResult) obj;
        // The comparison is strict. With 12 installed, a server value of 13 shows the dialog,
        // while 12 or lower counts as up to date.
        if (this.activity.packageInfo.versionCode < versionResult.versionCode) {
            this.activity.upgradeBadge.setVisibility(View.VISIBLE);
            this.activity.showUpdateDialog(versionResult);
            return;
        }
        CustomToast.makeText(this.activity, R.string.newest_verson, R.drawable.ic_alert, Toast.LENGTH_LONG);
        // The cached update state is cleared so later single clicks check the server again.
        this.activity.upgradeBadge.setVisibility(View.GONE);
        this.activity.clearVersionInfo();
    }

    @Override // com.melvevia.android.driving.service.ServerService.Callback
    public final void onError(int code, String message) {
        this.activity.dismissLoading();
        // On failure the badge and the cached version info are left as they were.
        CustomToast.makeText(this.activity, R.string.check_failed, R.drawable.ic_alert, Toast.LENGTH_LONG);
    }
}
