package com.melvevia.android.driving.ui;

import android.view.View;

/** 点击返回，关闭页面 */
final class CropBackClickListener implements View.OnClickListener {
    final CropImageActivity activity;

    CropBackClickListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Goes through onBackPressed rather than finish, so any back handling the activity
        // overrides still applies.
        activity.onBackPressed();
    }
}
