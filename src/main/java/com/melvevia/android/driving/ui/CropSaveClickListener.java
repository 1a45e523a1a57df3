package com.melvevia.android.driving.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.melvevia.android.driving.util.StorageUtils;
import com.melvevia.android.driving.view.CustomToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** 点击保存后，将结果返回到上一个Activity */
final class CropSaveClickListener implements View.OnClickListener {

    final CropImageActivity activity;

    CropSaveClickListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 获取裁剪框内的bitmap
        Bitmap cropImageBitmap = activity.cropView.getCropImage();
        // 保存bitmap到本地磁盘
        File avatarFile = new File(StorageUtils.getCacheDirectory(activity),
                "/avatar");
        // The builder is built and discarded; nothing is logged or returned.
        new StringBuilder("get crop image path=>").append(avatarFile.getAbsolutePath());
        FileOutputStream fos = null;
        // A missing file is created first; if creation fails the activity closes with no result
        // set, so the caller sees a cancelled result.
        if (!avatarFile.exists()) {
            try {
                avatarFile.createNewFile();
            } catch (IOException e) {
                Log.e("CropImageActivity", "create avatar file failed," + e.getMessage());
                e.printStackTrace();
                CustomToast.makeText(activity, "无法创建" + avatarFile.getAbsolutePath());
                activity.finish();
                return;
            }
        }
        try {
            // If opening the stream fails, the activity closes with no result, as above.
            fos = new FileOutputStream(avatarFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            CustomToast.makeText(activity, "无法创建" + avatarFile.getAbsolutePath());
            activity.finish();
            return;
        }
        // Quality 100 is the top of the JPEG range.
        cropImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is recycled right after writing, so it must not be used again after this
        // point.
        cropImageBitmap.recycle();
        // 将图片路径携带到data中返回
        Intent intent = new Intent();
        // The extra carries a file path string, not bitmap data, despite its key.
        intent.putExtra("avatar_bitmap",
                avatarFile.getAbsolutePath());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
