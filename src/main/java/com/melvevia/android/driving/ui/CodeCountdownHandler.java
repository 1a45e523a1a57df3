/*
 * Drives the resend-code countdown on QuickLoginActivity's button. Each what == 1 message
 * decrements the activity's countdownSeconds. While the value stays non-negative, it is shown as
 * the button text and the next tick is scheduled one second later through the activity's handler.
 */
package com.melvevia.android.driving.ui;

import android.os.Handler;
import android.os.Message;

import com.melvevia.android.driving.coach.R;

final class CodeCountdownHandler extends Handler {
  final QuickLoginActivity activity;

  CodeCountdownHandler(QuickLoginActivity activity) {
    this.activity = activity;
  }

  @Override public final void handleMessage(Message msg) {
    if (msg.what == 1) {
      activity.countdownSeconds--;
      // With countdownSeconds at 0, this tick makes it -1, so the button is re-enabled and the
      // loop stops because no further message is sent.
      if (activity.countdownSeconds < 0) {
        activity.sendCodeButton.setEnabled(true);
        activity.sendCodeButton.setText(R.string.resend_code);
        activity.onCountdownFinished();
      } else {
        activity.sendCodeButton.setEnabled(false);
        activity.sendCodeButton.setText(activity.countdownSeconds + "s");
        Message nextTick = new Message();
        nextTick.what = 1;
        activity.handler.sendMessageDelayed(nextTick, 1000);
      }
    }
  }
}
