/*
 * Sends a back tap on the personal info screen to onBackPressed, matching the system back key.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class PersonalInfoBackClickListener implements View.OnClickListener {
  final PersonalInfoActivity activity;

  PersonalInfoBackClickListener(PersonalInfoActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    this.activity.onBackPressed();
  }
}
