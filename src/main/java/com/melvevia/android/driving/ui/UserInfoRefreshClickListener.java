/*
 * Retry handler for the fragment's error view: any click calls loadCoach again, which repeats the
 * server request and its local fallback.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

final class UserInfoRefreshClickListener
        implements View.OnClickListener {
    final UserInfoFragment fragment;

    UserInfoRefreshClickListener(UserInfoFragment userInfoFragment) {
        fragment = userInfoFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.loadCoach();
    }
}
