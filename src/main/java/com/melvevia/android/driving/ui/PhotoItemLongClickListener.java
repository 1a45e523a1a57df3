package com.melvevia.android.driving.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.melvevia.android.driving.entity.PhotoInfo;

/**
 * A long press on a photo shows its delete icon (status 5) and enters mode 0, which Back leaves.
 * The add cell, the multi-selection of mode 2 and queued, uploading or failed photos are left as
 * they are.
 */
final class PhotoItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MyPhotosActivity activity;

    PhotoItemLongClickListener(MyPhotosActivity myPhotosActivity) {
        this.activity = myPhotosActivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
        // Mode 2 already shows its checkboxes, and view type 1 is the add cell. Neither reacts to
        // a long press.
        if (this.activity.mode == 2 || adapter.getItemViewType(position) == 1) {
            return false;
        }
        PhotoInfo photo = this.activity.photos.get(position);
        if (photo.status == PhotoInfo.STATUS_UPLOADING || photo.status == PhotoInfo.STATUS_TO_UPLOAD || photo.status == PhotoInfo.STATUS_UPLOAD_FAILED) {
            // Queued, uploading and failed photos keep their upload status and cannot be marked
            // for deletion here.
            return false;
        }
        photo.status = PhotoInfo.STATUS_DELETABLE;
        // Only this photo is marked. Returning true consumes the long press.
        this.activity.mode = 0;
        adapter.notifyDataSetChanged();
        return true;
    }
}
