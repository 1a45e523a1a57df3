/*
 * Handles the reply to a verification-code request on QuickLoginActivity. Success hides loading,
 * sends a what = 1 message that starts the countdown ticks, and shows a tip toast. An error hides
 * loading and shows a toast with either the network_error string or the server message.
 */
package com.melvevia.android.driving.ui;

import android.os.Message;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

final class SendCodeCallback implements ServerService.Callback {
  final QuickLoginActivity activity;

  SendCodeCallback(QuickLoginActivity activity) {
    this.activity = activity;
  }

  @Override public final void onSuccess(Object params) {
    activity.dismissLoading();
    Message msg = new Message();
    msg.what = 1;
    // Sent with no delay, so the first tick decrements countdownSeconds immediately, and each
    // later tick is scheduled one second apart.
    activity.handler.sendMessage(msg);
    CustomToast.makeText(activity, R.string.send_code_tips, R.drawable.ic_success, Toast.LENGTH_SHORT);
  }

  @Override public final void onError(int errorCode, String errorString) {
    activity.dismissLoading();
    if (errorCode == -54) {
      CustomToast.makeText(activity, R.string.network_error);        
    } else {
      CustomToast.makeText(activity, errorString);
    }
  }
}
