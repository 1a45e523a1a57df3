/*
 * Camera choice in the avatar menu dialog. It closes the dialog, makes sure a file named
 * cameraAvatar exists in the app cache directory, and launches an image-capture intent told to
 * write its photo there. The result returns to UserInfoFragment.onActivityResult with request code
 * 3, which rebuilds the same file path and passes it on to cropping.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.melvevia.android.driving.util.StorageUtils;
import com.melvevia.android.driving.view.CustomMenuDialog;
import com.melvevia.android.driving.view.CustomToast;

import java.io.File;
import java.io.IOException;

final class CameraOptionListener
        implements android.view.View.OnClickListener {
    final UserInfoFragment fragment;
    final CustomMenuDialog dialog;

    CameraOptionListener(UserInfoFragment userInfoFragment, CustomMenuDialog customMenuDialog) {
        fragment = userInfoFragment;
        dialog = customMenuDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(StorageUtils.getCacheDirectory(fragment.activity), "/cameraAvatar");
        // If the file cannot be created, the error is logged, a toast shows the absolute path, and
        // the camera is not launched.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                Log.e("UserInfoFragment", (new StringBuilder()).append("create avatar file failed,").append(ex.getMessage())
                        .toString());
                ex.printStackTrace();
                CustomToast.makeText(fragment.activity, (new StringBuilder()).append("无法创建").append(file.getAbsolutePath())
                        .toString());
                return;
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StorageUtils.getCacheDirectory(fragment.activity),
                "/cameraAvatar")));
        fragment.startActivityForResult(intent, 3);
    }
}
