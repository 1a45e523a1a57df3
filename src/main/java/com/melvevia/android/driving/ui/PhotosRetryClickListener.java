package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Retry action of the error view: loads the coach's photos again.
 */
final class PhotosRetryClickListener implements View.OnClickListener {
    final MyPhotosActivity activity;

    PhotosRetryClickListener(MyPhotosActivity myPhotosActivity) {
        this.activity = myPhotosActivity;
    }

    @Override
    public final void onClick(View view) {
        // Reloads using the coach id stored on the activity.
        this.activity.fetchPhotos(this.activity.coachId);
    }
}
