/*
 * Asks for confirmation before an item is marked as passed. A click opens an ActionDialog whose OK
 * button runs PassConfirmOkListener, which reaches the adapter's activity and the item through
 * this listener.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.LearningProgressInfo;
import com.melvevia.android.driving.view.ActionDialog;

final class PassConfirmListener implements View.OnClickListener {
    final LearningProgressInfo info;
    final StudentDetailActivity.ProgressAdapter owner;
    final int position;

    PassConfirmListener(StudentDetailActivity.ProgressAdapter progressAdapter, LearningProgressInfo learningProgressInfo, int position) {
        this.owner = progressAdapter;
        this.info = learningProgressInfo;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The OK listener receives this object rather than copied values, and reads owner and info
        // from it when the user confirms.
        new ActionDialog.AlertDialogBuilder(this.owner.activity).setMessage(R.string.tips_confirm_pass).setPositiveButton("确定", new PassConfirmOkListener(this)).setNegativeButton("取消", null).show();
    }
}
