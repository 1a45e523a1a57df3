/*
 * Applies an updated subject progress list from the server. It stores the list on the student and
 * on the activity's progressList, tells the list view's adapter to redraw, and shows a success
 * toast. Errors show a toast instead.
 */
package com.melvevia.android.driving.ui;

import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

import java.util.ArrayList;

final class SubjectProgressCallback implements ServerService.Callback {
    final StudentDetailActivity activity;

    SubjectProgressCallback(StudentDetailActivity studentDetailActivity) {
        this.activity = studentDetailActivity;
    }

    @Override // com.melvevia.android.driving.service.ServerService.Callback
    public final void onSuccess(Object obj) {
        this.activity.dismissLoading();
        // activity.student must be non-null here, or this line throws NullPointerException; the
        // raw ArrayList cast is unchecked.
        this.activity.student.subjectProgress = (ArrayList) obj;
        // The same list object goes into both fields. The list view's adapter, which must be a
        // BaseAdapter for the cast that follows, is then told its data changed.
        this.activity.progressList = (ArrayList) obj;
        ((BaseAdapter) this.activity.progressListView.getAdapter()).notifyDataSetChanged();
        CustomToast.makeText(this.activity, R.string.operation_success, R.drawable.ic_success, Toast.LENGTH_SHORT);
    }

    @Override // com.melvevia.android.driving.service.ServerService.Callback
    public final void onError(int code, String message) {
        this.activity.dismissLoading();
        Log.e("StudentDetailActivity", "get student detail  failed : " + code + ", " + message);
        if (code == -54) {
            // Code -54 shows network_error; any other code shows the server's message.
            CustomToast.makeText(this.activity, R.string.network_error);
        } else {
            CustomToast.makeText(this.activity, message);
        }
    }
}
