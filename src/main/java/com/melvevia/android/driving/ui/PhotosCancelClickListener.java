package com.melvevia.android.driving.ui;

import android.view.View;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.PhotoInfo;

/**
 * "OK" of the leave-while-uploading dialog: stops the running uploads and leaves the page.
 */
final class PhotosCancelClickListener implements View.OnClickListener {
    final MyPhotosActivity activity;

    PhotosCancelClickListener(MyPhotosActivity myPhotosActivity) {
        this.activity = myPhotosActivity;
    }

    @Override
    public final void onClick(View view) {
        for (PhotoInfo photo : this.activity.photos) {
            if (photo.uploadingTask != null) {
                // Cancelled with true, so an upload already in progress may be interrupted.
                photo.uploadingTask.cancel(true);
            }
        }
        this.activity.leaveWithoutCheck();
        // Called right after leaving, so this transition applies to that exit.
        this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
