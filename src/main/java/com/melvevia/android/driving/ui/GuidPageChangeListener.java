package com.melvevia.android.driving.ui;

import android.support.v4.view.ViewPager;

/** 页面切换时选中对应的指示器 */
final class GuidPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final GuidActivity activity;

    GuidPageChangeListener(GuidActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        // The indicator list may not be built yet; position must be within its range.
        if (null != activity.indicators) {
            activity.indicators.get(position).setChecked(true);
        }
    }
}
