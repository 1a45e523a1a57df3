package com.melvevia.android.driving.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.melvevia.android.driving.entity.PhotoInfo;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Image-load listener for a cell's thumbnail. It moves a photo that already has a server id from
 * status 2 to 3 to 0 as loading progresses.
 */
final class PhotoImageLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
  final MyPhotosActivity.PhotoAdapter.PhotoViewHolder holder;
  final String imageUrl;
  // the photo the cell showed when this load began; the cell may be reused for another since
  final PhotoInfo photo;

  PhotoImageLoadListener(MyPhotosActivity.PhotoAdapter.PhotoViewHolder holder, String imageUrl) {
    this.holder = holder;
    this.imageUrl = imageUrl;
    this.photo = holder.photo;
  }

  /**
   * When loading starts, a saved photo (id > 0) in status 2 moves to status 3.
   */
  @Override public final void onLoadingStarted(String imageUri, View view) {
    if (this.holder.photo.id > 0 && this.holder.photo.status == PhotoInfo.STATUS_TO_DOWNLOAD) {
      this.holder.photo.status= PhotoInfo.STATUS_DOWNLOADING;
    }
  }

  @Override public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {            
    // A null bitmap leaves both the image and the status unchanged; a reused cell keeps its image.
    if (loadedImage != null) {
      if (this.holder.photo == this.photo)
        this.holder.thumbView.setImageBitmap(loadedImage);
      if (this.photo.id > 0 && this.photo.status == PhotoInfo.STATUS_DOWNLOADING) {
        this.photo.status = PhotoInfo.STATUS_DOWNLOADED;
      }
    }
  }

  // 重新加载图片
  @Override public final void onLoadingCancelled(String imageUri, View view) {
    super.onLoadingCancelled(imageUri, view);
    // Starts a fresh load of the same URL into the thumbnail, with a listener that only finishes
    // the status change; a cell reused for another photo is left to that photo's load.
    if (this.holder.photo != this.photo)
      return;
    this.holder.adapter.activity.imageLoader.displayImage(imageUrl, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(this.holder.thumbView), this.holder.adapter.activity.imageOptions, new PhotoImageLoadedListener(this));
  }

  @Override public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    super.onLoadingFailed(imageUri, view, failReason);
  }
}
