package com.melvevia.android.driving.ui;

import android.util.Log;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.PhotoInfo;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the coach's photos into the grid: the server's list, or on failure the copy saved when the
 * page last closed.
 */
final class PhotoListCallback implements ServerService.Callback {
    final MyPhotosActivity activity;
    final int coachId;

    PhotoListCallback(MyPhotosActivity myPhotosActivity, int coachId) {
        this.activity = myPhotosActivity;
        this.coachId = coachId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(Object data) {
        this.activity.hideLoading(true);
        showPhotos((List<PhotoInfo>) data);
    }

    @Override
    public final void onError(int code, String message) {
        Log.e("MyPhotosActivity", "get photos failed," + code + "," + message);
        // -55 is a reply with no photo in it: the grid shows only the add cell.
        if (code == -55) {
            this.activity.hideLoading(true);
            // An empty list. The 9 is only its starting capacity.
            showPhotos(new ArrayList<PhotoInfo>(9));
            return;
        }
        // Used for any other failure: the local copy for this coach, which is empty when nothing
        // was saved.
        List<PhotoInfo> photos = this.activity.dbHelper.loadPhotos(coachId);
        for (PhotoInfo photo : photos) {
            // An upload the page closed on has no task any more; it waits for a tap to resume.
            if (photo.status == PhotoInfo.STATUS_UPLOADING) {
                photo.status = PhotoInfo.STATUS_UPLOAD_FAILED;
            }
        }
        showPhotos(photos);
        // The error view, with its retry, shows only when there is no saved copy either.
        this.activity.hideLoading(!photos.isEmpty());
        // The toast shows even when the saved copy filled the grid. -54 gets the generic network
        // message.
        if (code == -54) {
            CustomToast.makeText(this.activity, R.string.network_error);
        } else {
            CustomToast.makeText(this.activity, message);
        }
    }

    private void showPhotos(List<PhotoInfo> photos) {
        this.activity.photos = photos;
        this.activity.photoGrid.setAdapter(this.activity.new PhotoAdapter());
        // An empty grid has nothing to delete, so the toolbar's delete icon is removed.
        this.activity.getToolbar().setRightBtnIcon(photos.isEmpty() ? 0 : R.drawable.ic_delete);
    }
}
