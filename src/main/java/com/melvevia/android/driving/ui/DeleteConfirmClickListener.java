/*
 * Runs when the user confirms deleting one photo: it shows the loading overlay and asks the
 * service helper to delete a set holding only this cell's photo id, with DeleteRequestCallback
 * handling the reply.
 */
package com.melvevia.android.driving.ui;

import android.view.View;

import java.util.HashSet;

final class DeleteConfirmClickListener implements View.OnClickListener {
  final PhotoDeleteClickListener parent;

  DeleteConfirmClickListener(PhotoDeleteClickListener parent) {
    this.parent = parent;
  }

  @Override
    public final void onClick(View view) {
      this.parent.holder.adapter.activity.showLoading("正在删除");
      HashSet<Integer> ids = new HashSet<Integer>(1);
      ids.add(parent.holder.photo.id);
      parent.holder.adapter.activity.serviceHelper.deletePhotos(ids, new DeleteRequestCallback(this));                
    }
}
