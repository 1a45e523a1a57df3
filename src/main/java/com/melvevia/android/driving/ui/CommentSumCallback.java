package com.melvevia.android.driving.ui;

import android.util.Log;

import com.melvevia.android.driving.entity.CommentSum;
import com.melvevia.android.driving.service.ServerService;

/**
 * Result of loading the score summary; the header row (row 0 of the comment list) is filled from
 * it. The loading and error views belong to the comment list request, so a failure is only logged.
 */
final class CommentSumCallback implements ServerService.Callback {
    final MyCommentsActivity activity;

    CommentSumCallback(MyCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object params) {
        CommentSum sum = (CommentSum) params;
        // isChanged makes the adapter rebind the header once.
        sum.isChanged = true;
        // Stored on the activity, so the retry listener asks for the summary again only while this
        // is still null.
        activity.commentSum = sum;
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * Only logged: the loading and error views belong to the comment list request, so a summary
     * failure leaves the screen unchanged.
     */
    @Override
    public final void onError(int errorCode, String errorString) {
        Log.e("MyCommentsActivity", "get comment sum failed :" + errorCode + ", " + errorString);
    }
}
