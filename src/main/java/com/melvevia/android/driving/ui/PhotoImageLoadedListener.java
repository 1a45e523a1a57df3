/*
 * Completes the reload that follows a cancelled thumbnail load. When it finishes, it moves the
 * photo captured by the parent listener from downloading to downloaded, whether or not a bitmap
 * arrived. Photos with id 0 or less are skipped.
 */
package com.melvevia.android.driving.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.melvevia.android.driving.entity.PhotoInfo;

final class PhotoImageLoadedListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
  final PhotoImageLoadListener parent;

  PhotoImageLoadedListener(PhotoImageLoadListener parent) {
    this.parent = parent;
  }
  @Override public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    if (parent.photo.id > 0 && parent.photo.status == PhotoInfo.STATUS_DOWNLOADING) {
      parent.photo.status = PhotoInfo.STATUS_DOWNLOADED;
    }
  }
}
