/*
 * Retries loading on the package detail screen by calling loadDetail again each time the attached
 * view is tapped.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class PackageDetailRefreshClickListener implements View.OnClickListener {
  final PackageDetailActivity activity;

  PackageDetailRefreshClickListener(PackageDetailActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    this.activity.loadDetail();
  }
}
