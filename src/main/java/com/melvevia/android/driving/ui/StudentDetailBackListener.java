/*
 * Makes a click act like the Back key on the student detail screen by calling the activity's
 * onBackPressed.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class StudentDetailBackListener implements View.OnClickListener {
    final StudentDetailActivity activity;

    StudentDetailBackListener(StudentDetailActivity studentDetailActivity) {
        this.activity = studentDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
