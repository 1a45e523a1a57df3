/*
 * Receives the result of a password change for ChangePasswordActivity. Both paths dismiss the
 * loading overlay first. Success shows a toast and posts a BackPressRunnable on the activity's
 * handler; an error logs and shows a toast.
 */
package com.melvevia.android.driving.ui;

import android.util.Log;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

final class PasswordChangeCallback
        implements ServerService.Callback {
    final ChangePasswordActivity activity;

    PasswordChangeCallback(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object obj) {
        activity.dismissLoading();
        CustomToast.makeText(activity, R.string.change_success, R.drawable.ic_success, Toast.LENGTH_SHORT);

        // Posted after 2500 ms, so the success toast shows before BackPressRunnable runs.
        activity.handler.postDelayed(new BackPressRunnable(this), 2500L);
    }

    @Override
    public final void onError(int code, String message) {
        activity.dismissLoading();
        Log.e("ChangePasswordActivity", (new StringBuilder()).append("update password failed=>").
                append(code).append(", ").append(message).toString());
        // Code -54 gets the network-error string; other codes show the server's message with an
        // alert icon.
        if (code == -54)
            CustomToast.makeText(activity, R.string.network_error);
        else
            CustomToast.makeTextWithIcon(activity, message, activity.getResources().getDrawable(R.drawable.ic_alert));
    }
}
