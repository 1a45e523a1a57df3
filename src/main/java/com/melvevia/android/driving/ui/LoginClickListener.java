/*
 * Click handler that opens LoginActivity with NEW_TASK and CLEAR_TASK, so the current task,
 * including the activity that owned the click, is cleared and login starts a fresh task.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.view.View;

final class LoginClickListener
        implements android.view.View.OnClickListener {

    final BaseActivity activity;

    LoginClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
