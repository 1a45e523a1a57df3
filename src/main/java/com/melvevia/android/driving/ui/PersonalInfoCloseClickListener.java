/*
 * Closes the personal info screen, then replaces its exit transition with the slide-in-left and
 * slide-out-right animations; the override is called right after finish so it applies to this
 * exit.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

import com.melvevia.android.driving.coach.R;

final class PersonalInfoCloseClickListener implements View.OnClickListener {
  final PersonalInfoActivity activity;

  PersonalInfoCloseClickListener(PersonalInfoActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    this.activity.finish();
    this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }
}
