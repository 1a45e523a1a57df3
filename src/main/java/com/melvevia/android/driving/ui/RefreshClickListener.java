/*
 * Reloads the student's details on click by calling StudentDetailActivity.loadStudent again.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final StudentDetailActivity activity;

    RefreshClickListener(StudentDetailActivity studentDetailActivity) {
        this.activity = studentDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.loadStudent();
    }
}
