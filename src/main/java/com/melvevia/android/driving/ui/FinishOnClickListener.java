package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Error or close button handler. It finishes the activity only when constructed with true.
 */
final class FinishOnClickListener
        implements android.view.View.OnClickListener {

    final boolean finishOnClick;

    final BaseActivity activity;

    FinishOnClickListener(BaseActivity baseactivity, boolean flag) {
        activity = baseactivity;
        finishOnClick = flag;
    }

    @Override
    public final void onClick(View view) {
        if (finishOnClick)
            activity.finish();
    }
}
