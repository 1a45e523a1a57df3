/*
 * Tracks edits to the self-description. The first change while the activity's edited flag is false
 * sets it and turns the right toolbar icon into a confirm button wired to IntroSaveClickListener.
 * Every change shows the counter with the length out of 512.
 */
package com.melvevia.android.driving.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.melvevia.android.driving.coach.R;

final class IntroTextWatcher implements TextWatcher {
  final PersonalInfoActivity.PageAdapter holder;

  IntroTextWatcher(PersonalInfoActivity.PageAdapter holder) {
    this.holder = holder;
  }

  @Override public final void beforeTextChanged(CharSequence s, int start,
      int count, int after) {
  }

  @Override public final void onTextChanged(CharSequence s, int start, int
      before, int count) {

  }

  @Override public final void afterTextChanged(Editable s) {
    // The edited flag makes this setup run once per editing session; IntroUpdateCallback clears it
    // after a successful save, so the next edit installs the confirm icon again.
    if (!this.holder.activity.edited) {
      this.holder.activity.edited = true;
      this.holder.activity.getToolbar().setRightBtnIcon(R.drawable.ic_confirm);
      this.holder.activity.getToolbar().setOnRightIconClickListener(new IntroSaveClickListener(this, s));
    }
    if (this.holder.activity.edited) {
      this.holder.activity.countText.setVisibility(View.VISIBLE);
      String text = s.toString();
      if (!TextUtils.isEmpty(text)) {
        this.holder.activity.countText.setText(text.length() + "/512");
      } else {
        this.holder.activity.countText.setText("0/512");
      }

    }
  }
}
