/*
 * Follows one photo upload from a grid cell and keeps the cell, the photo entry and the activity's
 * loadingCount in step. onStart marks the photo uploading and increments the count, and onUpdate
 * copies progress into the bar, labels and photo. onSuccess fills the photo with the server's id
 * and paths, hides the progress, decrements the count and removes temporary local files. onError
 * marks the upload failed, decrements the count and shows the retry label and delete icon.
 */
package com.melvevia.android.driving.ui;

import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.DownUploadInfo;
import com.melvevia.android.driving.entity.PhotoInfo;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

import java.io.File;

final class PhotoUploadCallback implements ServerService.UploadListener {
  final MyPhotosActivity.PhotoAdapter.PhotoViewHolder holder;
  final int position;
  final File file;
  /**
   * Captured at construction, so onSuccess updates the entry that started the upload even if the
   * holder has since been rebound to another photo.
   */
  final PhotoInfo photo;

  PhotoUploadCallback(MyPhotosActivity.PhotoAdapter.PhotoViewHolder holder, int position, File file) {
    this.holder = holder;
    this.photo = holder.photo;
    this.position = position;
    this.file = file;
  }

  @Override public final void onSuccess(Object params) {
    PhotoInfo info = (PhotoInfo)params;
    // The entry taken when the upload started is filled in with the server's id and paths; the
    // list may have shrunk since, so its old position is not looked up.
    this.photo.id = info.id;
    this.photo.path = info.path;
    this.photo.thumbneilPath = info.thumbneilPath;
    this.photo.status = PhotoInfo.STATUS_DOWNLOADED;
    this.holder.progressBar.setProgress(100);
    this.holder.progressLayout.setVisibility(View.GONE);
    this.holder.adapter.activity.loadingCount--;
    deleteFile();
    ((BaseAdapter)this.holder.adapter.activity.photoGrid.getAdapter()).notifyDataSetChanged();
  }

  /**
   * Deletes only files whose path contains "cache" or "CameraAvatar", leaving files at other paths
   * in place; the boolean result of delete is not checked.
   */
  private void deleteFile() {
    if (file.getPath().contains("cache")
          || file.getPath().contains("CameraAvatar")) {
      file.delete();
    }
  }            

  @Override public final void onUpdate(Object params) {
    DownUploadInfo info = (DownUploadInfo)params;
    // Progress is written through holder.photo, the cell's current photo, while onSuccess writes
    // through the captured photo.
    this.holder.progressBar.setProgress(info.percent);
    this.holder.photo.percent = info.percent;
    this.holder.percentView.setText("正在上传" + info.percent + "%");
    this.holder.sizeView.setText(info.curSize + "/" + info.totalSize);
    this.holder.photo.uploadedSize = info.curSize;
  }

      @Override public final void onStart() {
        this.holder.photo.status = PhotoInfo.STATUS_UPLOADING;
        this.holder.adapter.activity.loadingCount++;
      }

      @Override public final void onError(int errorCode, String errorString) {

        Log.e("MyPhotosActivity", "upload failed," + errorCode + "," + errorString);
        this.holder.adapter.activity.loadingCount--;
        this.holder.adapter.notifyDataSetChanged();
        // The upload-failed status is what PhotoRetryClickListener and PhotoDeleteClickListener
        // check to offer a retry or removal from the list.
        this.holder.photo.status = PhotoInfo.STATUS_UPLOAD_FAILED;
        this.holder.percentView.setText("上传失败，重试");
        this.holder.deleteIcon.setVisibility(View.VISIBLE);
        if (errorCode == -54) {
          CustomToast.makeText(this.holder.adapter.activity, R.string.network_error);        
        } else {
          CustomToast.makeTextWithIcon(this.holder.adapter.activity, errorString, this.holder.adapter.activity.getResources().getDrawable(R.drawable.ic_alert));
        }
      }

      @Override public final void onFinish(int errorCode, String errorString, long fileSize, boolean isCancel) {

        Log.e("MyPhotosActivity", "upload cancelled," + errorCode + "," + errorString);
        this.holder.adapter.activity.loadingCount--;
      }
}
