package com.melvevia.android.driving.ui;

import android.view.View;

/**
 * Confirmed delete of the ticked photos: sends all selected ids to the server; DeletePhotosCallback
 * handles the reply.
 */
final class DeletePhotosClickListener implements View.OnClickListener {
    final MyPhotosActivity activity;

    DeletePhotosClickListener(MyPhotosActivity myPhotosActivity) {
        this.activity = myPhotosActivity;
    }

    @Override
    public final void onClick(View view) {
        // The loading view stays until DeletePhotosCallback replies. Every id in selectedIds goes
        // out in one request.
        this.activity.showLoading("正在删除");
        this.activity.serviceHelper.deletePhotos(this.activity.selectedIds, new DeletePhotosCallback(this));
    }
}
