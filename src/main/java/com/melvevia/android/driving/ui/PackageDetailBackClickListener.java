/*
 * Routes a back tap on the package detail screen to the activity's onBackPressed, so it behaves
 * like the system back key.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class PackageDetailBackClickListener implements View.OnClickListener {
  final PackageDetailActivity activity;

  PackageDetailBackClickListener(PackageDetailActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    this.activity.onBackPressed();
  }
}
