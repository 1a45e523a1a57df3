/*
 * Runs when the pass dialog is confirmed and calls StudentDetailActivity.confirmPass with the
 * progress item's id, reaching the activity through the originating listener's adapter.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class PassConfirmOkListener implements View.OnClickListener {
    final PassConfirmListener listener;

    PassConfirmOkListener(PassConfirmListener passConfirmListener) {
        this.listener = passConfirmListener;
    }

    @Override
    public final void onClick(View view) {
        this.listener.owner.activity.prefs.getInt("user_id", -1);
        StudentDetailActivity.confirmPass(this.listener.owner.activity, this.listener.info.id);
    }
}
