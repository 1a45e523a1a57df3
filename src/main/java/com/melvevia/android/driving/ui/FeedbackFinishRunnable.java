package com.melvevia.android.driving.ui;

import com.melvevia.android.driving.coach.R;

/** 如果反馈成功，延迟2秒关闭页面 */
final class FeedbackFinishRunnable implements Runnable {
    final FeedbackSubmitCallback callback;

    FeedbackFinishRunnable(FeedbackSubmitCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Runs 2 s after success; the activity may already be finishing by then.
        callback.listener.activity.finish();
        // 关闭页面带动画
        callback.listener.activity.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }
}
