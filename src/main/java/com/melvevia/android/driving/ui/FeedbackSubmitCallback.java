package com.melvevia.android.driving.ui;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

/** 反馈提交异步执行结果回调 */
final class FeedbackSubmitCallback implements ServerService.Callback {
    final FeedbackSubmitClickListener listener;

    FeedbackSubmitCallback(FeedbackSubmitClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object response) {
        // The loading view is dismissed before the toast so the toast is not hidden behind it.
        listener.activity.dismissLoading();
        CustomToast.makeText(listener.activity, R.string.commit_success,
                R.drawable.ic_success, Toast.LENGTH_SHORT);
        // A Handler built here binds to the calling thread's looper, so this callback must run on
        // a thread that has one.
        Handler handler = new Handler();
        // The page closes 2000 ms after success, giving the success toast time to show.
        handler.postDelayed(new FeedbackFinishRunnable(this), 2000);
    }

    @Override
    public final void onError(int errorCode, String errorMsg) {
        Log.e("FeedbackActivity", "commit feedback failed:" + errorCode
                + ", " + errorMsg);
        listener.activity.dismissLoading();
        // Error code -54 gets the localized network message; any other code shows the server's
        // message as-is.
        if (errorCode == -54) {
            CustomToast.makeText(listener.activity,
                    R.string.network_error);
        } else {
            CustomToast.makeText(listener.activity,
                    errorMsg);
        }
    }
}
