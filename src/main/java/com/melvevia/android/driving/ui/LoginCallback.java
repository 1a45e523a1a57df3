package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.util.Log;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.Coach;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

/**
 * Receives the password login result like QuickLoginCallback: stores the signed-in coach's session,
 * and the typed password too while "remember password" is ticked, then moves on to the main screen.
 */
final class LoginCallback implements ServerService.Callback {
    final LoginActivity activity;
    final String account;
    final String password;

    LoginCallback(LoginActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    @Override // com.melvevia.android.driving.service.ServerService.Callback
    public final void onSuccess(Object obj) {
        // Dismissed first on both paths, before the screen can be left.
        activity.dismissLoading();
        Coach coach = (Coach) obj;
        // The whole session is saved in one apply(). The stored account is the one typed on this
        // screen, not a field of the server reply.
        activity.prefs.edit().putInt("user_id", coach.id).putString("user_name", coach.name).putString("user_avatar", coach.avatarPath).putString("user_account", account).putString("session_id", coach.sessionId).apply();
        // Read at the moment of success. Unticking the box later lets RememberPasswordListener
        // remove the stored password again.
        if (activity.rememberCheckBox.isChecked()) {
            activity.prefs.edit().putString("user_password", password).apply();
        }
        Intent intent = new Intent(activity, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, so Back cannot return to the login
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override // com.melvevia.android.driving.service.ServerService.Callback
    public final void onError(int code, String message) {
        Log.e("LoginActivity", "onFailure:" + code + ", " + message);
        activity.dismissLoading();
        // Code -54 is shown as the generic network error string, and any other code shows the
        // server's own message.
        if (code == -54) {
            CustomToast.makeText(activity, R.string.network_error);
        } else {
            CustomToast.makeText(activity, message);
        }
    }
}
