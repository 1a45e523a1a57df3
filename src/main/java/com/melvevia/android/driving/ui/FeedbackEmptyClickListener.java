package com.melvevia.android.driving.ui;

import android.view.View;

/** 不做任何处理的点击监听 */
final class FeedbackEmptyClickListener implements View.OnClickListener {

    final FeedbackActivity activity;

    FeedbackEmptyClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
    }
}
