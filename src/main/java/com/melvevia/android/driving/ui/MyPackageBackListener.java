package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Routes the title-bar back button of MyPackageActivity through the same path as the hardware
 * Back key.
 */
final class MyPackageBackListener implements View.OnClickListener {
    final MyPackageActivity activity;

    MyPackageBackListener(MyPackageActivity myPackageActivity) {
        this.activity = myPackageActivity;
    }

    @Override
    public final void onClick(View view) {
        // Same path as the hardware Back key, so any Back handling in MyPackageActivity applies
        // here too.
        this.activity.onBackPressed();
    }
}
