/*
 * Receives package details for PackageDetailActivity. Success hides loading with true and shows
 * the returned Package. An error logs, hides loading with false, and shows a toast with either the
 * network_error string or the server message.
 */
package com.melvevia.android.driving.ui;

import android.util.Log;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.Package;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

final class PackageInfoCallback implements ServerService.Callback {
  final PackageDetailActivity activity;

  PackageInfoCallback(PackageDetailActivity activity) {
    this.activity = activity;
  }

  @Override public final void onSuccess(Object params) {
    this.activity.hideLoading(true);
    // The cast follows hideLoading(true), so a result that is not a Package throws here with the
    // loading state already ended.
    Package pack = (Package)params;
    this.activity.showPackage(pack);
  }

  @Override public final void onError(int errorCode, String errorString) {
    Log.e("PackageDetailActivity", "get package info failed =>" + errorCode + ", " + errorString);
    this.activity.hideLoading(false);
    if (errorCode == -54) {
      CustomToast.makeText(this.activity, R.string.network_error);        
    } else {
      CustomToast.makeText(this.activity, errorString);        
    }
  }
}
