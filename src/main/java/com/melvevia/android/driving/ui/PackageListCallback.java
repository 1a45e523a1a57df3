package com.melvevia.android.driving.ui;

import android.util.Log;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.Package;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

import java.util.ArrayList;

/**
 * Result of loading the coach's packages into MyPackageActivity; it ends the pull-to-refresh and
 * shows the error view when no package is on screen.
 */
final class PackageListCallback implements ServerService.Callback {
    final MyPackageActivity activity;

    PackageListCallback(MyPackageActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(Object params) {
        // Ended first on both paths, so the pull-to-refresh header never stays in its refreshing
        // state.
        activity.listView.onRefreshComplete();
        activity.packages = (ArrayList<Package>) params;
        activity.adapter.notifyDataSetChanged();
        activity.hideLoading(true);
    }

    @Override
    public final void onError(int errorCode, String errorString) {
        activity.listView.onRefreshComplete();
        Log.e("MyPackageActivity", "get package list failed =>" + errorCode + ", " + errorString);
        // -55 is a success reply with no package: the list shows its placeholder row.
        if (errorCode == -55) {
            activity.packages = null;
            activity.adapter.notifyDataSetChanged();
            activity.hideLoading(true);
            return;
        }
        // A failed reload keeps the previous packages on screen. The error view replaces the list
        // only when there is nothing to show.
        activity.hideLoading(activity.packages != null && !activity.packages.isEmpty());
        // -54 gets the generic network message. Other codes show the server's own text.
        if (errorCode == -54) {
            CustomToast.makeText(activity, R.string.network_error);
        } else {
            CustomToast.makeText(activity, errorString);
        }
    }
}
