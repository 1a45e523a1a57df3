/*
 * Shows a character counter for the self-description field only while it has focus. On gaining
 * focus it writes the current length out of 512, for example "37/512", or "0/512" for empty text.
 * On losing focus it hides the counter with GONE.
 */
package com.melvevia.android.driving.ui;

import android.text.TextUtils;
import android.view.View;

final class IntroFocusChangeListener implements View.OnFocusChangeListener {
  final PersonalInfoActivity.PageAdapter holder;

  IntroFocusChangeListener(PersonalInfoActivity.PageAdapter holder) {
    this.holder = holder;
  }

  @Override public final void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      String text = this.holder.activity.selfDescEdit.getText().toString();
      if (!TextUtils.isEmpty(text)) {
        this.holder.activity.countText.setText(text.length() + "/512");    
      } else {
        this.holder.activity.countText.setText("0/512");
      }
      this.holder.activity.countText.setVisibility(View.VISIBLE);
    } else {
      this.holder.activity.countText.setVisibility(View.GONE);
    }      
  }
}
