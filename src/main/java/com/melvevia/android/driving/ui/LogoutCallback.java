/*
 * Finishes a logout request the same way on success and on error: it dismisses the loading
 * indicator and removes the stored session keys. It then either restarts at LoginActivity in a
 * fresh task or ends the process, depending on returnToLogin.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.util.Log;

import com.melvevia.android.driving.service.ServerService;

final class LogoutCallback implements ServerService.Callback {
    final SettingsActivity activity;
    /**
     * True restarts at LoginActivity; false ends the process with System.exit.
     */
    final boolean returnToLogin;

    LogoutCallback(SettingsActivity activity, boolean returnToLogin) {
        this.activity = activity;
        this.returnToLogin = returnToLogin;
    }

    @Override // com.melvevia.android.driving.service.ServerService.Callback
    public final void onSuccess(Object obj) {
        this.activity.dismissLoading();
        // user_account is not among the removed keys, so it survives logout while id, name, avatar
        // and session id are cleared.
        this.activity.prefs.edit().remove("user_id").remove("user_name").remove("user_avatar").remove("session_id").apply();
        if (this.returnToLogin) {
            Intent intent = new Intent(this.activity, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK empties the task, so Back cannot return to the settings
            // screen or anything opened before it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.activity.startActivity(intent);
            this.activity.finish();
            return;
        }
        // Reached only when returnToLogin is false.
        System.exit(0);
    }

    @Override // com.melvevia.android.driving.service.ServerService.Callback
    public final void onError(int code, String message) {
        Log.e("SettingsActivity", "login failed:+" + code + ", " + message);
        this.activity.dismissLoading();
        // The local session is cleared even when the server call fails, so the user ends up logged
        // out locally either way.
        this.activity.prefs.edit().remove("user_id").remove("user_name").remove("user_avatar").remove("session_id").apply();
        if (this.returnToLogin) {
            Intent intent = new Intent(this.activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.activity.startActivity(intent);
            this.activity.finish();
            return;
        }
        System.exit(0);
    }
}
