/*
 * Loads the image named by the "image_uri" extra into a CropImageView, downsampled to about screen
 * size, and closes with a toast if it cannot be decoded. Decoding takes two passes over the stream
 * because the first pass only reads the dimensions.
 */
package com.melvevia.android.driving.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.util.DisplayUtils;
import com.melvevia.android.driving.view.CropImageView;
import com.melvevia.android.driving.view.CustomToast;

import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends BaseActivity{
    CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        setToolbarWithText(getResources().getDrawable(R.drawable.ic_arrow_left), new CropBackClickListener(this), new CropSaveClickListener(this));

        cropView = (CropImageView)findViewById(R.id.civ_avatar);
        Uri uri = getIntent().getParcelableExtra("image_uri");

        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass returns no bitmap, only outWidth and outHeight, so the stream is
        // reopened for the real decode.
        options.inJustDecodeBounds = true;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Truncated ratio of image width to 1.5 screen widths: a 4000 px wide image on a 1080
            // px screen gives 4000 / 1620 = 2, halving each side. Images narrower than 1620 px
            // give 0 or 1, which BitmapFactory treats as no downsampling.
            options.inSampleSize = (int)(options.outWidth / (1.5 * DisplayUtils.getScreenWidth(this)));
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            bmp = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bmp != null) {
                new StringBuilder().append("bit map width =").append(bmp.getWidth()).append(",height=").append(bmp.getHeight());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Covers both an IOException and a stream the decoder could not turn into a bitmap.
        if(bmp == null){
            CustomToast.makeText(this, "加载图片出错");
            finish();
        }else {
            Drawable drawable = new BitmapDrawable(getResources(), bmp);
            cropView.setDrawable(drawable);
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
