package com.melvevia.android.driving.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap in mode 1: the add cell opens the picker, a photo opens the viewer at that photo. The
 * selection modes have their own checkbox and delete controls.
 */
final class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    final MyPhotosActivity activity;

    PhotoItemClickListener(MyPhotosActivity myPhotosActivity) {
        this.activity = myPhotosActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any mode but 1 ignores taps on the cell itself.
        if (this.activity.mode != 1) {
            return;
        }
        // View type 1 is the add cell. Every other type is a photo, opened in the viewer at its
        // grid position.
        if (parent.getAdapter().getItemViewType(position) == 1) {
            this.activity.pickPhotos();
        } else {
            this.activity.browsePhotos(position);
        }
    }
}
