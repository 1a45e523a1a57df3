package com.melvevia.android.driving.ui;

import android.view.View;

/** 点击提交按钮提交数据 */
final class FeedbackSubmitClickListener implements View.OnClickListener {

    final FeedbackActivity activity;

    FeedbackSubmitClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The loading view shown here is dismissed by the callback on both success and error.
        activity.showLoading("正在提交");
        // Falls back to -1 when no user id is stored, and that value is still sent.
        int userId = activity.prefs.getInt("user_id", -1);
        String feedbackText = activity.feedbackEdit.getText().toString();
        activity.serviceHelper.sendFeedback(userId, feedbackText,
            new FeedbackSubmitCallback(this));
    }
}
