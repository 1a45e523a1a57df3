/*
 * An AsyncTask that returns a list of two comments for the page it was given. The list goes to the
 * callback's onSuccess on the main thread. The page number only changes the comment ids; every
 * page is non-empty.
 */
package com.melvevia.android.driving.service;

import android.os.AsyncTask;

import com.melvevia.android.driving.entity.CommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns a fixed page of comments, as CommentListParser gives.
 */
final class CommentsLoadTask extends AsyncTask<Void, Void, Object> {

	final ServerService.Callback callback;
	final MockServerService service;
	final int pageSize;
	final int page;

	CommentsLoadTask(MockServerService service, ServerService.Callback callback, int pageSize, int page) {
		this.service = service;
		this.callback = callback;
		this.pageSize = pageSize;
		this.page = page;
	}

	@Override
	protected final Object doInBackground(Void... unused) {
		List<CommentInfo> comments = new ArrayList<CommentInfo>(2);
		for (int i = 1; i <= 2; i++) {
			CommentInfo comment = new CommentInfo();
			// The ids depend on the page so that appended pages do not repeat ids: page 0 gives 1
			// and 2, and page 3 gives 31 and 32.
			comment.id = page * 10 + i;
			comment.stuName = "学员" + i;
			comment.stuAvatarPath = "";
			comment.timeStr = "2016-01-0" + i;
			comment.coachServiceScores = "5";
			comment.coachSkillScores = "4";
			comment.sumScores = "5";
			comment.subjectFor = "科目二";
			comment.content = "教练很耐心";
			comments.add(comment);
		}
		return comments;
	}

	@Override
	protected final void onPostExecute(Object data) {
		if (callback != null) {
			if (data != null) {
				callback.onSuccess(data);
			} else {
				callback.onError(-1, "test error");
			}
		}
	}

}
