/*
 * Two-page introductory guide shown in a swipeable pager with one indicator dot per page. The
 * adapter builds pages lazily, decoding the guide images, sizing some of them from the screen
 * width and recording every decoded bitmap so onDestroy can recycle them. Leaving the guide goes
 * through startNextActivity, which clears the "show_guide_page" flag and opens home or login
 * depending on a stored user id.
 */
package com.melvevia.android.driving.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.util.DisplayUtils;
import com.melvevia.android.driving.util.StorageUtils;
import com.melvevia.android.driving.view.GestureViewPager;

import java.util.ArrayList;

public class GuidActivity extends Activity {
    private ArrayList<View> pageViews;
    private GestureViewPager viewPager;
    private RadioGroup indicatorGroup;
    ArrayList<RadioButton> indicators;
    /**
     * Every bitmap decoded for a page is appended here; onDestroy recycles whichever are still
     * live.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(6);

    // Marks the guide as shown and opens the home page if a user is logged in, otherwise the login page
    static void startNextActivity(GuidActivity activity, Intent homeIntent, Intent loginIntent) {
        // apply() writes to disk later, but the flag is in the in-memory preferences at once. The
        // user id read below comes from the same preferences.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("show_guide_page", false).apply();
        // A stored user id other than -1 counts as logged in.
        if (sharedPreferences.getInt("user_id", -1) != -1) {
            activity.startActivity(homeIntent);
        } else {
            activity.startActivity(loginIntent);
        }
        // Finishing after starting the next screen keeps the guide out of the back stack.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Reuses the photo browser's layout for its pager and indicator group.
        setContentView(R.layout.activity_browse_activity);
        viewPager = (GestureViewPager) findViewById(R.id.vp_photos_list);
        indicatorGroup = (RadioGroup) findViewById(R.id.rgp_photo);

        pageViews = new ArrayList<View>(2);
        indicators = new ArrayList<RadioButton>(2);

        // One dot and one empty page slot per page. Each dot is 14 dp square with 4 dp side
        // margins and twice that below.
        for (int i = 0; i < 2; i++) {
            RadioButton radio = (RadioButton) LayoutInflater.from(this).inflate(R.layout.custom_radio_btn_layout2, null);
            int radioSize = DisplayUtils.dipToPx(this, 14);
            int leftMargin = DisplayUtils.dipToPx(this, 4);
            int bottomMargin = leftMargin * 2;
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(radioSize, radioSize);
            layoutParams.setMargins(leftMargin, 0, leftMargin, bottomMargin);
            indicatorGroup.addView(radio, layoutParams);
            indicators.add(radio);
            pageViews.add(null);
        }

        // First dot is checked to match setCurrentItem(0) below.
        indicators.get(0).setChecked(true);
        viewPager.setAdapter(new GuidPagerAdapter());
        viewPager.setOnPageChangeListener(new GuidPageChangeListener(this));
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy(){
        // Recycles each bitmap not already recycled before the base class tears the activity down.
        for(Bitmap bitmap : bitmaps){
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
        super.onDestroy();
    }

     final class GuidPagerAdapter extends PagerAdapter {
        final GuidActivity activity = GuidActivity.this;
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // A page whose slot already holds a view is returned as is; otherwise it is inflated
            // and filled for position 0 or 1.
            if (position < pageViews.size() && pageViews.get(position) != null) {
                view = pageViews.get(position);
            } else {
                if (position == 0) {
                    view = LayoutInflater.from(GuidActivity.this).inflate(R.layout.guide_view_1, null);
                    ImageView image1 = (ImageView) view.findViewById(R.id.iv_tips1);
                    Bitmap bitmap = StorageUtils.decodeSampledBitmap(GuidActivity.this, R.drawable.guide_first_tips1, 1);
                    image1.setImageBitmap(bitmap);
                    bitmaps.add(bitmap);

                    ImageView image3 = (ImageView) view.findViewById(R.id.iv_tips3);
                    int screenWidth = DisplayUtils.getScreenWidth(GuidActivity.this);

                    // Bottom banner height is 0.3875 of the screen width: a 1080 px wide screen
                    // gives (int) 418.5 = 418 px.
                    float theta = 0.3875f;
                    int width = screenWidth;
                    int height = (int) (width * theta);
                    image3.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM));
                    Bitmap bitmap3 = StorageUtils.decodeSampledBitmap(GuidActivity.this, R.drawable.guide_first_tips3, 1);
                    image3.setImageBitmap(bitmap3);
                    bitmaps.add(bitmap3);

                    ImageView image2 = (ImageView) view.findViewById(R.id.iv_tips2);
                    // Height-to-width ratio is 317 over 248 plus 35 dp in pixels, so the image
                    // gets relatively shorter on denser screens.
                    theta = 317.0f / (248.0f + DisplayUtils.dipToPx(GuidActivity.this, 35));
                    width = screenWidth;
                    height = (int) (theta * width);
                    image2.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM));
                    Bitmap bitmap2 = StorageUtils.decodeSampledBitmap(GuidActivity.this, R.drawable.guide_first_tips2, 1);
                    image2.setImageBitmap(bitmap2);
                    bitmaps.add(bitmap2);
                } else if (position == 1) {
                    view = LayoutInflater.from(GuidActivity.this).inflate(R.layout.guide_view_2, null);
                    ImageView image1 = (ImageView) view.findViewById(R.id.iv_tips21);
                    Bitmap bitmap1 = StorageUtils.decodeSampledBitmap(GuidActivity.this, R.drawable.guide_second_tips1, 1);
                    image1.setImageBitmap(bitmap1);
                    bitmaps.add(bitmap1);

                    ImageView image2 = (ImageView) view.findViewById(R.id.iv_tips22);
                    // Width is 0.84375 of the screen and height about 1.0074 times that: on a 1080
                    // px screen that is 911 by 917 px, centred at the bottom.
                    float theta = 0.84375f;
                    int width = (int) (DisplayUtils.getScreenWidth(GuidActivity.this) * theta);
                    int height = (int) (1.0074074f * width);
                    image2.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                    Bitmap bitmap2 = StorageUtils.decodeSampledBitmap(GuidActivity.this, R.drawable.guide_second_tips2, 1);
                    image2.setImageBitmap(bitmap2);
                    bitmaps.add(bitmap2);

                    ImageView image3 = (ImageView) view.findViewById(R.id.iv_tips23);
                    Bitmap bitmap3 = StorageUtils.decodeSampledBitmap(GuidActivity.this, R.drawable.guide_second_tips3, 1);
                    image3.setImageBitmap(bitmap3);
                    bitmaps.add(bitmap3);

                    // Only the second page has the button that leaves the guide.
                    Button doButton = (Button) view.findViewById(R.id.iv_do);
                    doButton.setOnClickListener(new GuidStartListener(this));
                }
                // Each built page is appended to pageViews and attached to the container.
                // destroyItem is empty, so attached pages are never removed.
                pageViews.add(view);
                container.addView(view);
            }
            return view;
        }
    }
}
