/*
 * Handles the result of UserInfoFragment.loadCoach for one user id. A successful load stores the
 * Coach on the fragment, fills its views and hides the loading state. A failed one falls back to
 * the row cached by onPause in the local coach table, but only when the fragment holds no coach
 * yet. Both paths end in hideLoading, told whether a coach is now available.
 */
package com.melvevia.android.driving.ui;

import android.database.Cursor;
import android.util.Log;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.Coach;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

final class CoachLoadCallback
        implements ServerService.Callback {
    /**
     * The id used for the local lookup; it is the same value that was passed to the server call.
     */
    final int userId;
    final UserInfoFragment fragment;

    CoachLoadCallback(UserInfoFragment userInfoFragment, int userId) {
        fragment = userInfoFragment;
        this.userId = userId;
    }

    @Override
    public final void onSuccess(Object obj) {
        Coach coach = (Coach) obj;
        fragment.coach = coach;
        UserInfoFragment.showCoach(fragment, coach);
        fragment.activity.hideLoading(true);
    }

    @Override
    public final void onError(int code, String message) {
        Coach coach = null;
        Log.e("UserInfoFragment", (new StringBuilder()).append("get coach failed :").append(code).append(", ")
                .append(message).toString());
        // An already loaded coach stays on screen, so only a first load with no data reads the
        // database.
        if (fragment.coach == null) {
            // fall back to the copy stored in the local database
            Cursor cursor = fragment.dbHelper.getReadableDatabase()
                    .query("coach",
                    new String[]{"id", "name", "avatar", "junior", "school", "skill_scores", "service_scores", "sum_scores", "comment_amount"}, "id=?",
                    new String[]{String.valueOf(userId)}, null, null, null);
            new StringBuilder("coach count =>").append(cursor.getCount());
            // Only the first matching row is used; with no match, coach stays null and showCoach
            // does nothing.
            if (cursor.moveToNext()) {
                coach = new Coach();
                coach.id = cursor.getInt(cursor.getColumnIndex("id"));
                coach.name = cursor.getString(cursor.getColumnIndex("name"));
                coach.avatarPath = cursor.getString(cursor.getColumnIndex("avatar"));
                coach.junior = cursor.getString(cursor.getColumnIndex("junior"));
                coach.schoolBelong = cursor.getString(cursor.getColumnIndex("school"));
                coach.skillScores = cursor.getFloat(cursor.getColumnIndex("skill_scores"));
                coach.serviceScores = cursor.getFloat(cursor.getColumnIndex("service_scores"));
                coach.sumScores = cursor.getString(cursor.getColumnIndex("sum_scores"));
                coach.comemtAmount = cursor.getInt(cursor.getColumnIndex("comment_amount"));
            }
            cursor.close();
            fragment.coach = coach;
            UserInfoFragment.showCoach(fragment, fragment.coach);
        }
        fragment.activity.hideLoading(fragment.coach != null);
        // Code -54 shows the network-error string; other codes show the server's message.
        if (code == -54)
            CustomToast.makeText(fragment.activity, R.string.network_error);
        else {
            CustomToast.makeText(fragment.activity, message);
        }
    }
}
