package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Error view retry for MyCommentsActivity: asks again for the score summary if it has not
 * arrived, and for the first page of comments.
 */
final class MyCommentsRetryListener implements View.OnClickListener {
    final MyCommentsActivity activity;

    MyCommentsRetryListener(MyCommentsActivity myCommentsActivity) {
        this.activity = myCommentsActivity;
    }

    @Override
    public final void onClick(View view) {
        // The summary is requested again only if it never arrived. An already loaded header is
        // kept.
        if (activity.commentSum == null) {
            // -1 is the fallback when no user id is stored.
            activity.serviceHelper.loadCommentSummary(activity.prefs.getInt("user_id", -1), new CommentSumCallback(activity));
        }
        activity.page = 0;
        activity.loadComments();
    }
}
