/*
 * Receives the student-detail response. On success it hides loading, stores the Student on the
 * activity and renders it through showStudent. On error it hides loading according to whether a
 * student is already loaded, then shows a toast.
 */
package com.melvevia.android.driving.ui;

import android.util.Log;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.Student;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

final class StudentDetailCallback implements ServerService.Callback {
    final StudentDetailActivity activity;

    StudentDetailCallback(StudentDetailActivity studentDetailActivity) {
        this.activity = studentDetailActivity;
    }

    @Override // com.melvevia.android.driving.service.ServerService.Callback
    public final void onSuccess(Object obj) {
        this.activity.hideLoading(true);
        Student student = (Student) obj;
        // Stored before rendering; onError reads this field to tell a first load apart from a
        // later refresh.
        this.activity.student = student;
        StudentDetailActivity.showStudent(this.activity, student);
    }

    @Override // com.melvevia.android.driving.service.ServerService.Callback
    public final void onError(int code, String message) {
        // When no student has loaded yet, hideLoading gets false; once one exists, a failed
        // refresh passes true, as success does.
        if (this.activity.student == null) {
            this.activity.hideLoading(false);
        } else {
            this.activity.hideLoading(true);
        }
        Log.e("StudentDetailActivity", "get student detail  failed : " + code + ", " + message);
        if (code == -54) {
            CustomToast.makeText(this.activity, R.string.network_error);
        } else {
            CustomToast.makeText(this.activity, message);
        }
    }
}
