/*
 * Tapping the avatar acts as a tap on the teaching-info tab, calling performClick on it so both
 * run that tab's handler.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class PersonalInfoAvatarClickListener implements View.OnClickListener {
  final PersonalInfoActivity activity;

  PersonalInfoAvatarClickListener(PersonalInfoActivity activity) {
    this.activity = activity;
  }

  @Override public final void onClick(View view) {
    this.activity.teachInfoTab.performClick();
  }
}
