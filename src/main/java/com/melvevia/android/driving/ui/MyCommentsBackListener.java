package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Routes the title-bar back button of MyCommentsActivity through the same path as the hardware
 * Back key.
 */
final class MyCommentsBackListener implements View.OnClickListener {
    final MyCommentsActivity activity;

    MyCommentsBackListener(MyCommentsActivity myCommentsActivity) {
        this.activity = myCommentsActivity;
    }

    @Override
    public final void onClick(View view) {
        // Goes through onBackPressed, so any Back handling in MyCommentsActivity applies to this
        // button too.
        this.activity.onBackPressed();
    }
}
