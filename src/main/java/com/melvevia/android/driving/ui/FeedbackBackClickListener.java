package com.melvevia.android.driving.ui;

import android.view.View;

/** 点击返回，关闭页面 */
final class FeedbackBackClickListener implements View.OnClickListener {

    final FeedbackActivity activity;

    FeedbackBackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Uses onBackPressed so the activity's own back handling still runs.
        activity.onBackPressed();
    }
}
