/*
 * Completes a self-description save. On success it hides loading, shows a toast, clears the
 * toolbar's right icon, resets the edited flag, moves focus to focusEdit and hides the counter. On
 * error it only hides loading and shows a toast, leaving edited set so the confirm icon stays for
 * another try.
 */
package com.melvevia.android.driving.ui;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

final class IntroUpdateCallback implements ServerService.Callback {
  final IntroSaveClickListener parent;

  IntroUpdateCallback(IntroSaveClickListener parent) {
    this.parent = parent;
  }

  @Override public final void onSuccess(Object params) {
    this.parent.parent.holder.activity.dismissLoading();
    CustomToast.makeText(this.parent.parent.holder.activity, R.string.modify_success, R.drawable.ic_success, Toast.LENGTH_SHORT);
    this.parent.parent.holder.activity.getToolbar().setRightBtnIcon(0);
    // Cleared so the next text change re-enters IntroTextWatcher's first-edit branch and shows the
    // confirm icon again.
    this.parent.parent.holder.activity.edited = false;
    this.parent.parent.holder.activity.focusEdit.requestFocus();
    this.parent.parent.holder.activity.countText.setVisibility(View.GONE);
  }

  @Override public final void onError(int errorCode, String errorString) {
    Log.e("PersonalInfoActivity", "update introduce failed:" + errorCode + ", " + errorString);
    this.parent.parent.holder.activity.dismissLoading();
    if (errorCode == -54) {
      CustomToast.makeText(this.parent.parent.holder.activity, R.string.network_error);        
    } else {
      CustomToast.makeText(this.parent.parent.holder.activity, errorString);        
    }

  }
}
