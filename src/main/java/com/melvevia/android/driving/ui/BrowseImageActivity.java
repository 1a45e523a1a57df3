/*
 * Full-screen pager for browsing a list of photos passed in the launching intent, starting at a
 * given index. onCreate reads the list and start index, finishes at once when there is nothing to
 * show, and otherwise sets up the shared ImageLoader before initViews builds the pager and
 * indicator dots. The adapter inflates each page on first request, shows the thumbnail straight
 * away and loads the full image in the background. Each built page is cached in itemViews so later
 * requests for it reuse the same view.
 */
package com.melvevia.android.driving.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.entity.PhotoPath;
import com.melvevia.android.driving.util.DisplayUtils;
import com.melvevia.android.driving.view.GestureViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

public class BrowseImageActivity extends BaseActivity {
    private RadioGroup indicatorGroup;
    private int photoCount = 0;
    GestureViewPager viewPager;
    ArrayList<PhotoPath> photos;
    /**
     * One slot per photo, pre-filled with null in initViews so instantiateItem can test and set by
     * position.
     */
    ArrayList<View> itemViews;
    ArrayList<RadioButton> indicators;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    /**
     * Page to open first, from the "first_index" extra; with more than one photo it also picks the
     * checked dot, so it must lie in 0..photoCount-1.
     */
    private int currentIndex = 0;
    int screenWidth;
    int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_activity);

        photos = (ArrayList<PhotoPath>) getIntent().getSerializableExtra("photo_list");
        currentIndex = getIntent().getIntExtra("first_index", 0);
        if (photos != null) {
            photoCount = photos.size();
        }

        // A missing or empty list ends the activity before any view is touched, so initViews never
        // sees a null photos list.
        if (photoCount <= 0) {
            Log.e("BrowseImageActivity", "no photo to display");
            finish();
        } else {
            itemViews = new ArrayList<View>(photoCount);
            // 配置图片加载及显示选项
            imageLoader = ImageLoader.getInstance();
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
            // The loader is set up here, before initViews creates the adapter whose pages call
            // displayImage and loadImage.
            imageLoader.init(config);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheOnDisk(true);
            displayOptions = builder.build();

            screenWidth = DisplayUtils.getScreenWidth(this);
            screenHeight = DisplayUtils.getScreenHeight(this);
            initViews();
        }
    }

    private void initViews() {
        viewPager = (GestureViewPager) findViewById(R.id.vp_photos_list);
        indicatorGroup = (RadioGroup) findViewById(R.id.rgp_photo);

        // A single photo gets no indicator dots; the loop and the else branch each leave itemViews
        // with exactly photoCount null slots.
        if (photos.size() > 1) {
            indicators = new ArrayList<RadioButton>(photoCount);
            for (int i = 0; i < photoCount; i++) {
                RadioButton radio = (RadioButton) LayoutInflater.from(BrowseImageActivity.this).inflate(R.layout.custom_radio_btn_layout, null);
                indicatorGroup.addView(radio);
                indicators.add(radio);
                itemViews.add(null);
            }

            indicators.get(currentIndex).setChecked(true);
        } else {
            itemViews.add(null);
        }

        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnGestureListener(new BrowseGestureListener(this));
    }

    final class PhotoPagerAdapter extends PagerAdapter {
        final BrowseImageActivity activity = BrowseImageActivity.this;

        @Override
        public int getCount() {
            return photoCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        // Pages stay in the pager: instantiateItem hands the kept view back without adding it again.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Reuses the cached page; since destroyItem leaves views in the container, the cached
            // view is returned without a second addView.
            if (position < itemViews.size() && itemViews.get(position) != null) {
                view = itemViews.get(position);
            } else {
                view = LayoutInflater.from(BrowseImageActivity.this).inflate(R.layout.photo_browse_layout, null);
                ImageView image = (ImageView) view.findViewById(R.id.iv_photo);
                ImageView loadingView = (ImageView) view.findViewById(R.id.iv_progress);
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                String thumbPath = photos.get(position).thumbneilPath;
                String path = photos.get(position).path;

                // 通过ImageLoader显示图片
                imageLoader.displayImage(thumbPath, image, displayOptions);
                if (!TextUtils.isEmpty(path)) {
                    // The full image is requested at screen width by screen width, for example
                    // 1080 by 1080 px on a 1080 px wide screen. The listener gets both the
                    // progress view and the image view. A photo with no full path keeps only its
                    // thumbnail.
                    imageLoader.loadImage(path, new ImageSize(screenWidth, screenWidth), displayOptions, new BrowseImageLoadListener(this, loadingView, image));
                }
                // Cached before adding, so the next request for this position takes the reuse
                // branch.
                itemViews.set(position, view);
                container.addView(view);
            }
            return view;
        }
    }
}
