/*
 * Receives the result of a coach-details request for PersonalInfoActivity: a success stores the
 * returned Coach on the activity and renders it, and an error logs and shows a toast. Both paths
 * end the loading state. They pass true when a coach is available to show and false otherwise.
 */
package com.melvevia.android.driving.ui;

import android.util.Log;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.Coach;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

final class CoachInfoCallback implements ServerService.Callback {
  final PersonalInfoActivity activity;

  CoachInfoCallback(PersonalInfoActivity activity) {
    this.activity = activity;
  }

  @Override public final void onSuccess(Object params) {
    Coach coach = (Coach)params;
    this.activity.coach = coach;
    this.activity.showCoachInfo(coach);
    this.activity.hideLoading(true);
  }

  @Override public final void onError(int errorCode, String errorString) {
    Log.e("PersonalInfoActivity", "get coach failed :" + errorCode + ", " + errorString);
    // A failed refresh still counts as shown when an earlier load already filled activity.coach.
    if (this.activity.coach == null) {
      this.activity.hideLoading(false);
    } else {
      this.activity.hideLoading(true);
    }
    if (errorCode == -54) {
      CustomToast.makeText(this.activity, R.string.network_error);        
    } else {
      CustomToast.makeText(this.activity, errorString);        
    }
  }
}
