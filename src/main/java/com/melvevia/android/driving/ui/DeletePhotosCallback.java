/*
 * Handles the server's reply to a batch delete of the ids in MyPhotosActivity.selectedIds. On
 * success it removes the selected photos from the activity's list, clears the selection, resets
 * the delete button, slides the action card out of view and redraws the grid. On error it reports
 * how many photos failed. The selection is read when the reply arrives, so it must still hold the
 * submitted ids at that point.
 */
package com.melvevia.android.driving.ui;

import android.util.Log;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.PhotoInfo;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除照片回调
 */
final class DeletePhotosCallback implements ServerService.Callback {
  /**
   * Listener that started the delete; its activity field is the MyPhotosActivity whose state is
   * updated here.
   */
  final DeletePhotosClickListener host;

  DeletePhotosCallback(DeletePhotosClickListener host) {
    this.host = host;
  }

  @Override public final void onSuccess(Object params) {
    this.host.activity.dismissLoading();
    CustomToast.makeText(this.host.activity, R.string.delete_success, R.drawable.ic_success, Toast.LENGTH_SHORT);
    int count = this.host.activity.photos.size();
    List<PhotoInfo> infos = new ArrayList<PhotoInfo>();
    // Selected photos are collected first and removed with one removeAll after the loop, so
    // indices stay valid while iterating; every unselected photo outside the two upload states is
    // set to downloaded.
    for(int i=0;i<count;i++) {
      PhotoInfo photo = this.host.activity.photos.get(i);        
      if (this.host.activity.selectedIds.contains(photo.id)) {
        infos.add(photo);
      } else {
        if (photo.status == PhotoInfo.STATUS_UPLOADING
            || photo.status == PhotoInfo.STATUS_TO_UPLOAD) {
          // do nothing
        } else {
          photo.status = PhotoInfo.STATUS_DOWNLOADED;
        }
      }
    }
    this.host.activity.photos.removeAll(infos);
    this.host.activity.selectedIds.clear();
    this.host.activity.deleteButton.setEnabled(false);
    this.host.activity.deleteButton.setText("删除");
    // Moves the card down by its own height, and setFillAfter keeps it there once the 150 ms
    // animation ends.
    TranslateAnimation anim = new TranslateAnimation(0, 0, 0, this.host.activity.actionCard.getHeight());
    anim.setDuration(150);
    anim.setFillAfter(true);
    this.host.activity.actionCard.startAnimation(anim);

    // With no photos left, the right toolbar icon is cleared by passing resource 0; otherwise the
    // delete icon is restored.
    if (this.host.activity.photos == null
        || this.host.activity.photos.isEmpty()) {
      this.host.activity.getToolbar().setRightBtnIcon(0);
    } else {
      this.host.activity.getToolbar().setRightBtnIcon(R.drawable.ic_delete);          
    }
    this.host.activity.mode = 1;
    ((BaseAdapter)this.host.activity.photoGrid.getAdapter()).notifyDataSetChanged();
    
  }

  @Override public final void onError(int errorCode, String errorString) {

    Log.e("MyPhotosActivity", "delete photo error," + errorCode + "," + errorString);
    this.host.activity.dismissLoading();
    if (errorCode == -54) {
      CustomToast.makeText(this.host.activity, R.string.network_error);        
    } else {
      // The count comes from selectedIds, which this path does not clear, so it reflects the ids
      // still selected when the reply arrives.
      CustomToast.makeTextWithIcon(this.host.activity, this.host.activity.selectedIds.size() + "张图片删除失败", this.host.activity.getResources().getDrawable(R.drawable.ic_alert));
    }
  }
}
