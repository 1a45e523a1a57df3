/*
 * Handles the delete icon on a photo cell. A photo whose upload failed is removed from the list at
 * once, with no confirmation or server call, and the grid is redrawn. Any other photo first gets a
 * confirmation dialog whose positive button runs DeleteConfirmClickListener, while the negative
 * button has no listener.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.PhotoInfo;
import com.melvevia.android.driving.view.ActionDialog;

final class PhotoDeleteClickListener implements View.OnClickListener {
  final MyPhotosActivity.PhotoAdapter.PhotoViewHolder holder;

  PhotoDeleteClickListener(MyPhotosActivity.PhotoAdapter.PhotoViewHolder holder) {
    this.holder = holder;
  }

  @Override public final void onClick(View view) {        
    if (this.holder.photo.status == PhotoInfo.STATUS_UPLOAD_FAILED) {
      this.holder.adapter.activity.photos.remove(this.holder.position);
      this.holder.adapter.notifyDataSetChanged();
      return;
    }

    ActionDialog.AlertDialogBuilder builder = new ActionDialog.AlertDialogBuilder(this.holder.adapter.activity);
    builder.setMessage(R.string.tips_delete_photo)
      .setPositiveButton("确定", new DeleteConfirmClickListener(this))
      .setNegativeButton("取消", null)
      .show();
  }
}
