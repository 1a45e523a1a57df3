package com.melvevia.android.driving.ui;

import android.graphics.Bitmap;

/**
 * After the reload, a photo still in status 3 moves to status 0.
 */
final class PhotoImageLoadedListener extends com.nostra13.universalimageloader.core.d.c {
  final PhotoImageLoadListener parent;

  PhotoImageLoadedListener(PhotoImageLoadListener parent) {
    this.parent = parent;
  }
  @Override public final void a(String imageUri, Bitmap loadedImage) {
    if (parent.holder.photo.id > 0 && parent.holder.photo.status == 3) {
      parent.holder.photo.status = 0;
    }
  }
}
