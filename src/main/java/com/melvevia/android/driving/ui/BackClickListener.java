/*
 * Click handler that hands any click to the password-change screen's onBackPressed, so it acts
 * like the system back key.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class BackClickListener
        implements android.view.View.OnClickListener {
    final ChangePasswordActivity activity;

    BackClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
