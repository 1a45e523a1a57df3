package com.melvevia.android.driving.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/** 根据输入内容更新提交按钮状态和字数显示 */
final class FeedbackTextWatcher implements TextWatcher {

    final FeedbackActivity activity;

    FeedbackTextWatcher(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only afterTextChanged does work; the other two callbacks are left empty.
        String content = s.toString();
        if (!TextUtils.isEmpty(content)) {
            // Any non-empty text enables submit, e.g. 12 characters shows "12/80"; the 80 here is
            // display only and is not enforced by this code.
            activity.commitButton.setEnabled(true);
            activity.countText.setText(content.length() + "/80");
        } else {
            // Empty text disables submit, so a blank feedback cannot be sent from the button.
            activity.commitButton.setEnabled(false);
            activity.countText.setText("0/80");
        }
    }
}
