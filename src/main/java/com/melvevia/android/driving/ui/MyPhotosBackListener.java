package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Routes the title-bar back button through the same path as the hardware Back key.
 */
final class MyPhotosBackListener implements View.OnClickListener {
    final MyPhotosActivity activity;

    MyPhotosBackListener(MyPhotosActivity myPhotosActivity) {
        this.activity = myPhotosActivity;
    }

    @Override
    public final void onClick(View view) {
        // Goes through onBackPressed, so Back's handling of the photo modes applies to this button
        // too.
        this.activity.onBackPressed();
    }
}
