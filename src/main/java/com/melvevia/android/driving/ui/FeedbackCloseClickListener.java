package com.melvevia.android.driving.ui;

import android.view.View;

import com.melvevia.android.driving.coach.R;

/** 点击关闭按钮，关闭页面 */
final class FeedbackCloseClickListener implements View.OnClickListener {

    final FeedbackActivity activity;

    FeedbackCloseClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The transition is set right after finish so the slide animation applies to this close.
        activity.finish();
        // 关闭页面带动画
        activity.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }
}
