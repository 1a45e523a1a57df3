/*
 * Completes a quick-login request. On success it saves the returned Coach's id, name, avatar path
 * and session id, together with the entered account, to preferences, and opens MainActivity. On
 * error it shows a toast. Both paths dismiss the loading indicator first.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.util.Log;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.Coach;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

final class QuickLoginCallback implements ServerService.Callback {
    final QuickLoginActivity activity;
    /**
     * The account as entered, saved under user_account next to the data the server returned.
     */
    final String account;

    QuickLoginCallback(QuickLoginActivity activity, String account) {
        this.activity = activity;
        this.account = account;
    }

    @Override // com.melvevia.android.driving.service.ServerService.Callback
    public final void onSuccess(Object obj) {
        activity.dismissLoading();
        // The cast requires the service to deliver a Coach for this request; any other type throws
        // ClassCastException.
        Coach coach = (Coach) obj;
        activity.prefs.edit().putInt("user_id", coach.id).putString("user_name", coach.name).putString("user_avatar", coach.avatarPath).putString("user_account", account).putString("session_id", coach.sessionId).apply();
        Intent intent = new Intent(activity, MainActivity.class);
        // The new task replaces the old one, so Back cannot return to the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override // com.melvevia.android.driving.service.ServerService.Callback
    public final void onError(int code, String message) {
        Log.e("QuickLoginActivity", "onFailure:" + code + ", " + message);
        activity.dismissLoading();
        // Code -54 shows the generic network_error text; every other code shows the server's
        // message unchanged.
        if (code == -54) {
            CustomToast.makeText(activity, R.string.network_error);
        } else {
            CustomToast.makeText(activity, message);
        }
    }
}
