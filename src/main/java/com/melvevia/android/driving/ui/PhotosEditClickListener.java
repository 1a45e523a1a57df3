package com.melvevia.android.driving.ui;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.melvevia.android.driving.entity.PhotoInfo;

/**
 * The toolbar's delete icon: enters mode 2, where every photo that is not queued, uploading or
 * failed shows its checkbox (status 6) and the action card slides up with Cancel and Delete.
 */
final class PhotosEditClickListener implements View.OnClickListener {
    final MyPhotosActivity activity;

    PhotosEditClickListener(MyPhotosActivity myPhotosActivity) {
        this.activity = myPhotosActivity;
    }

    @Override
    public final void onClick(View view) {
        // Photos that are uploading, queued or failed keep their status and show no checkbox.
        for (PhotoInfo photo : this.activity.photos) {
            if (photo.status != PhotoInfo.STATUS_UPLOADING && photo.status != PhotoInfo.STATUS_TO_UPLOAD && photo.status != PhotoInfo.STATUS_UPLOAD_FAILED) {
                photo.status = PhotoInfo.STATUS_CHECKABLE;
            }
        }
        // Nothing is ticked on entry, so Delete starts disabled, with a label that names no count.
        this.activity.selectedIds.clear();
        this.activity.deleteButton.setEnabled(false);
        this.activity.deleteButton.setText("删除");
        // The reverse of the slide down that Back, Cancel and a finished delete play.
        this.activity.actionCard.setVisibility(View.VISIBLE);
        // Starts one card height below its final place. fillAfter keeps it at the end position.
        TranslateAnimation inAnimation = new TranslateAnimation(0, 0, this.activity.actionCard.getHeight(), 0);
        inAnimation.setDuration(150);
        inAnimation.setFillAfter(true);
        this.activity.actionCard.startAnimation(inAnimation);
        // The toolbar's delete icon is hidden while in mode 2.
        this.activity.getToolbar().setRightBtnIcon(0);
        this.activity.mode = 2;
        ((BaseAdapter) this.activity.photoGrid.getAdapter()).notifyDataSetChanged();
    }
}
