/*
 * Gesture callbacks for the photo pager in BrowseImageActivity. A single tap closes the viewer,
 * and a double tap reloads the current photo at a new target size and scale type. The reload goes
 * through the activity's image loader and ScaledImageLoadListener, which applies the chosen scale
 * type only once the bitmap arrives.
 */
package com.melvevia.android.driving.ui;

import android.widget.ImageView;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.view.GestureViewPager;
import com.nostra13.universalimageloader.core.assist.ImageSize;

final class BrowseGestureListener
        implements GestureViewPager.GestureListener {
    final BrowseImageActivity activity;

    BrowseGestureListener(BrowseImageActivity browseImageActivity) {
        this.activity = browseImageActivity;
    }

    // toggles the current photo between fitting the screen and its own size
    @Override
    public final boolean onDoubleTap() {
        ImageView imageView;
        // The pager index selects both the photo path and its page view, so photos and itemViews
        // must share the same order.
        int position = this.activity.viewPager.getCurrentItem();
        String path = this.activity.photos.get(position).path;
        imageView = (ImageView) this.activity.itemViews.get(position).findViewById(R.id.iv_photo);
        ImageView.ScaleType scaleType;
        int size;
        // FIT_CENTER switches to CENTER_INSIDE with a square target of the screen width; any other
        // scale type switches to FIT_CENTER with the screen height.
        if (imageView.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
            scaleType = ImageView.ScaleType.CENTER_INSIDE;
            size = this.activity.screenWidth;
        } else {
            scaleType = ImageView.ScaleType.FIT_CENTER;
            size = this.activity.screenHeight;
        }
        activity.imageLoader.loadImage(path, new ImageSize(size, size), this.activity.displayOptions, new ScaledImageLoadListener(this, imageView, scaleType));
        return true;
    }

    @Override
    public final boolean onSingleTap() {
        activity.finish();
        return true;
    }
}
