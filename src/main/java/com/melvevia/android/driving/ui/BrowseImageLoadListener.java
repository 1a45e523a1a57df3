/*
 * Per-page image loading listener for BrowseImageActivity's pager adapter. While a photo loads, it
 * shows a separate loading image and spins it. Once the bitmap arrives, it hides that view and
 * puts the bitmap in the page's photo view. Failures are only logged and leave the loading view as
 * it was.
 */
package com.melvevia.android.driving.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.melvevia.android.driving.coach.R;
import com.nostra13.universalimageloader.core.assist.FailReason;

final class BrowseImageLoadListener
        extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final ImageView loadingView;
    final ImageView imageView;
    final BrowseImageActivity.PhotoPagerAdapter adapter;

    BrowseImageLoadListener(BrowseImageActivity.PhotoPagerAdapter adapter, ImageView loadingView,
                            ImageView imageView) {
        this.adapter = adapter;
        this.loadingView = loadingView;
        this.imageView = imageView;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        // Calls the superclass first, then reveals the loading view and starts the rotate360
        // animation, using the adapter's activity as the context.
        super.onLoadingStarted(imageUri, view);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.startAnimation(AnimationUtils.loadAnimation(this.adapter.activity, R.anim.rotate360));
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        new StringBuilder("bitmap height=>").append(bitmap.getHeight());
        this.loadingView.setVisibility(View.GONE);
        // Stops the rotation started in onLoadingStarted.
        this.loadingView.clearAnimation();
        this.imageView.setImageBitmap(bitmap);
        // CENTER_INSIDE matches what PageChangeListener sets when a page is selected, so the
        // double-tap toggle in BrowseGestureListener starts from its non-FIT_CENTER branch.
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        StringBuilder message = new StringBuilder("loading failed").append(imageUri).append(",REASON:").append(failReason.toString());
        Log.e("BrowseImageActivity", message.toString());
    }
}
