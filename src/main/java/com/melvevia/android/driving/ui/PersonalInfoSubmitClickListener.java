/*
 * Calls loadCoachInfo on PersonalInfoActivity each time the attached view is clicked, starting the
 * coach request again.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Error view: loads the coach's details again.
 */
final class PersonalInfoSubmitClickListener implements View.OnClickListener {
  final PersonalInfoActivity activity;

  PersonalInfoSubmitClickListener(PersonalInfoActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    this.activity.loadCoachInfo();
  }
}
