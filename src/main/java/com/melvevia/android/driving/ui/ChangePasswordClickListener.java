/*
 * Holds the ChangePasswordActivity it was built with and forwards every click, whatever the view,
 * to that activity's static submit routine.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Submit button handler that calls ChangePasswordActivity.submitChange.
 */
final class ChangePasswordClickListener
        implements android.view.View.OnClickListener {

    final ChangePasswordActivity activity;

    ChangePasswordClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ChangePasswordActivity.submitChange(activity);
    }
}
