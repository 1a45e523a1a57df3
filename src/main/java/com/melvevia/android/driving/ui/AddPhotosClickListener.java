package com.melvevia.android.driving.ui;

import android.view.View;

import java.util.List;

/**
 * "Continue" of the mobile-data dialog: adds the picked photos, which then start uploading.
 */
final class AddPhotosClickListener implements View.OnClickListener {
    final MyPhotosActivity activity;
    final List<String> paths;

    AddPhotosClickListener(MyPhotosActivity myPhotosActivity, List<String> paths) {
        this.activity = myPhotosActivity;
        this.paths = paths;
    }

    @Override
    public final void onClick(View view) {
        // The list is passed on as held, not copied here.
        this.activity.queuePhotos(paths);
    }
}
