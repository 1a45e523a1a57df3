/*
 * Retries a failed upload when its cell is tapped. A photo in the upload-failed state is reset to
 * to-upload, its delete icon is hidden and the grid is redrawn. Taps in any other state do
 * nothing.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

import com.melvevia.android.driving.entity.PhotoInfo;

final class PhotoRetryClickListener implements View.OnClickListener {
  final MyPhotosActivity.PhotoAdapter.PhotoViewHolder holder;

  PhotoRetryClickListener(MyPhotosActivity.PhotoAdapter.PhotoViewHolder holder) {
    this.holder = holder;
  }

  @Override public final void onClick(View view) {                
    if (this.holder.photo.status == PhotoInfo.STATUS_UPLOAD_FAILED) {
      this.holder.deleteIcon.setVisibility(View.GONE);
      this.holder.photo.status = PhotoInfo.STATUS_TO_UPLOAD;
      this.holder.adapter.notifyDataSetChanged();
    }
  }
}
