/*
 * Handles the reply to a single-photo delete started from a grid cell's confirm dialog. On success
 * it removes the entry at the cell's position from the activity's photo list, sets mode 1,
 * refreshes the grid and hides loading. On error it hides loading and shows either the
 * network_error string or a one-photo failure message.
 */
package com.melvevia.android.driving.ui;

import android.util.Log;
import android.widget.BaseAdapter;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

final class DeleteRequestCallback implements ServerService.Callback {
  final DeleteConfirmClickListener parent;

  DeleteRequestCallback(DeleteConfirmClickListener parent) {
    this.parent = parent;
  }

  @Override
    public final void onSuccess(Object params) {
      // Removal is by index through holder.position, so the list must not have shifted since the
      // cell was bound.
      parent.parent.holder.adapter.activity.photos.remove(parent.parent.holder.position);
      parent.parent.holder.adapter.activity.mode = 1;
      ((BaseAdapter)parent.parent.holder.adapter.activity.photoGrid.getAdapter()).notifyDataSetChanged();
      parent.parent.holder.adapter.activity.dismissLoading();
    }

  @Override public final void onError(int errorCode, String errorString) {
    Log.e("MyPhotosActivity", "delete failed," + errorCode + "," + errorString);
    this.parent.parent.holder.adapter.activity.dismissLoading();
    if (errorCode == -54) {
      CustomToast.makeText(this.parent.parent.holder.adapter.activity, R.string.network_error);        
    } else {
      CustomToast.makeTextWithIcon(this.parent.parent.holder.adapter.activity, "1张图片删除失败", this.parent.parent.holder.adapter.activity.getResources().getDrawable(R.drawable.ic_alert));
    }

  }
}
