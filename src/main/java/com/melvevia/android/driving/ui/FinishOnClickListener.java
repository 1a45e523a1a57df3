/*
 * Click handler that finishes the given activity when built with finishOnClick true; with false,
 * every click is ignored and the screen stays open.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class FinishOnClickListener
        implements android.view.View.OnClickListener {

    final boolean finishOnClick;

    final BaseActivity activity;

    FinishOnClickListener(BaseActivity activity, boolean finishOnClick) {
        this.activity = activity;
        this.finishOnClick = finishOnClick;
    }

    @Override
    public final void onClick(View view) {
        if (finishOnClick)
            activity.finish();
    }
}
