/*
 * Keeps BrowseImageActivity's page indicators and zoom state in step with the pager. Only page
 * selection is handled; the scrolling callbacks are empty.
 */
package com.melvevia.android.driving.ui;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.melvevia.android.driving.coach.R;

final class PageChangeListener
        implements ViewPager.OnPageChangeListener {
    final BrowseImageActivity activity;

    PageChangeListener(BrowseImageActivity browseImageActivity) {
        activity = browseImageActivity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageSelected(int position) {
        // Indicators may be absent, so each step is null-checked. A selected page has its
        // indicator checked and its photo reset to CENTER_INSIDE, undoing any double-tap
        // FIT_CENTER.
        if (activity.indicators != null) {
            activity.indicators.get(position).setChecked(true);
        }
        if (activity.itemViews.get(position) != null) {
            ImageView imageView =
                    (ImageView) activity.itemViews.get(position).findViewById(R.id.iv_photo);
            if (imageView != null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }
}
