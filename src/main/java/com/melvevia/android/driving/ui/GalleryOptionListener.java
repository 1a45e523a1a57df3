/*
 * Gallery choice in the avatar menu dialog. It closes the dialog and opens a picker over external
 * image media with request code 1. UserInfoFragment.onActivityResult sends the picked image on to
 * cropping.
 */
package com.melvevia.android.driving.ui;

import android.content.Intent;
import android.view.View;

import com.melvevia.android.driving.view.CustomMenuDialog;

final class GalleryOptionListener
        implements android.view.View.OnClickListener {
    final UserInfoFragment fragment;
    final CustomMenuDialog dialog;

    GalleryOptionListener(UserInfoFragment userInfoFragment, CustomMenuDialog customMenuDialog) {
        fragment = userInfoFragment;
        dialog = customMenuDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, 1);
    }
}
