package com.melvevia.android.driving.ui;

import android.widget.CompoundButton;

/**
 * The "remember password" box: its state is stored at once, and unticking it forgets the stored
 * password, so the next visit fills in the account only.
 */
final class RememberPasswordListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity activity;

    RememberPasswordListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Ticking only records the choice. The password itself is saved by LoginCallback after
            // a successful login.
            this.activity.prefs.edit().putBoolean("remember_password", true).apply();
        } else {
            this.activity.prefs.edit().putBoolean("remember_password", false).remove("user_password").apply();
        }
    }
}
