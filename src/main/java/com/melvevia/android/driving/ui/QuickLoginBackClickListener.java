/*
 * Sends a back tap on the quick-login screen to onBackPressed, giving the same result as the
 * system back key.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class QuickLoginBackClickListener implements View.OnClickListener {
  final QuickLoginActivity activity;

  QuickLoginBackClickListener(QuickLoginActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    this.activity.onBackPressed();
  }
}
