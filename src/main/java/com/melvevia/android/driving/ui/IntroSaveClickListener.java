/*
 * Saves the edited self-description when the toolbar's confirm icon is tapped. It reads the user
 * id from preferences, using -1 when absent, shows loading and passes the text to updateIntroduce,
 * with IntroUpdateCallback handling the reply.
 */
package com.melvevia.android.driving.ui;

import android.text.Editable;
import android.view.View;

final class IntroSaveClickListener implements View.OnClickListener {
  final IntroTextWatcher parent;
  /**
   * The Editable handed over on the first edit; it is read at click time, so its current contents
   * are what gets sent.
   */
  final Editable text;

  IntroSaveClickListener(IntroTextWatcher parent, Editable text) {
    this.parent = parent;
    this.text = text;
  }

  @Override public final void onClick(View view) {
    int userId = parent.holder.activity.prefs.getInt("user_id", -1);
    String introduce = text.toString();
    parent.holder.activity.showLoading("正在提交");
    parent.holder.activity.serviceHelper.updateIntroduce(userId, introduce, new IntroUpdateCallback(this));
  }
}
