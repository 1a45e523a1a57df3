/*
 * Keeps MyPhotosActivity's selection in step with a grid cell's checkbox. Checking adds the cell's
 * photo id to selectedIds and sets the #88000000 overlay, and unchecking removes the id and clears
 * the overlay. The delete button then reflects the count: three selected shows 删除(3) enabled, and
 * zero shows plain 删除 disabled.
 */
package com.melvevia.android.driving.ui;

import android.graphics.Color;
import android.widget.CompoundButton;

final class PhotoCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
  final MyPhotosActivity.PhotoAdapter.PhotoViewHolder holder;

  PhotoCheckChangeListener(MyPhotosActivity.PhotoAdapter.PhotoViewHolder holder) {
    this.holder = holder;
  }

  @Override public final void onCheckedChanged(CompoundButton buttonView, boolean
      isChecked) {
    if (isChecked) {
      this.holder.adapter.activity.selectedIds.add(this.holder.photo.id);
      this.holder.checkLayout.setBackgroundColor(Color.parseColor("#88000000"));
    } else {
      this.holder.adapter.activity.selectedIds.remove(this.holder.photo.id);
      this.holder.checkLayout.setBackgroundColor(Color.TRANSPARENT);
    }
    if (this.holder.adapter.activity.selectedIds.size() > 0) {
      this.holder.adapter.activity.deleteButton.setEnabled(true);
      this.holder.adapter.activity.deleteButton.setText("删除(" + this.holder.adapter.activity.selectedIds.size() + ")");
    } else {
      this.holder.adapter.activity.deleteButton.setEnabled(false);
      this.holder.adapter.activity.deleteButton.setText("删除");
    }
  }
}
