/*
 * Receives the outcome of an avatar upload started by UserInfoFragment, together with the bitmap
 * that was sent. Both paths dismiss the loading overlay first. On success the server's result,
 * cast to a String path, is saved under "user_avatar" and the kept bitmap is shown.
 */
package com.melvevia.android.driving.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.service.ServerService;
import com.melvevia.android.driving.view.CustomToast;

final class AvatarUploadCallback
        implements ServerService.Callback {
    /**
     * The decoded crop result that was encoded and uploaded; it is shown only after the server
     * accepts it.
     */
    final Bitmap bitmap;

    final UserInfoFragment fragment;

    AvatarUploadCallback(UserInfoFragment userInfoFragment, Bitmap bitmap) {
        fragment = userInfoFragment;
        this.bitmap = bitmap;
    }

    @Override
    public final void onSuccess(Object obj) {
        String avatarPath = (String) obj;
        fragment.activity.dismissLoading();
        fragment.ivAvatar.setImageBitmap(bitmap);
        fragment.preferences.edit().putString("user_avatar", avatarPath).apply();
        CustomToast.makeText(fragment.activity, R.string.upload_success, R.drawable.ic_success, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onError(int code, String message) {
        fragment.activity.dismissLoading();
        Log.e("UserInfoFragment", (new StringBuilder()).append("update avatar failed:").append(code).append(",")
                .append(message).toString());
        // Code -54 gets the app's network-error string; any other code shows the server's message
        // as it is.
        if (code == -54)
            CustomToast.makeText(fragment.activity, R.string.network_error);
        else {
            CustomToast.makeText(fragment.activity, message);
        }
    }
}
