/*
 * Completion listener for BrowseGestureListener's double-tap reload. When the resized bitmap
 * arrives, it replaces the photo view's image and then applies the scale type chosen at tap time,
 * so the view changes mode only once the new pixels are in place. Start and failure events keep
 * the superclass behaviour.
 */
package com.melvevia.android.driving.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

final class ScaledImageLoadListener
        extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final ImageView.ScaleType scaleType;
    final ImageView imageView;
    final BrowseGestureListener listener;

    ScaledImageLoadListener(BrowseGestureListener browseGestureListener, ImageView imageView, ImageView.ScaleType scaleType) {
        listener = browseGestureListener;
        this.imageView = imageView;
        this.scaleType = scaleType;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        new StringBuilder("bitmap height=>").append(bitmap.getHeight());
        this.imageView.setImageBitmap(bitmap);
        this.imageView.setScaleType(this.scaleType);
    }
}
