/*
 * Toggles a grid cell's checkbox when the cell is tapped and sets the overlay to match the new
 * state. setChecked also fires any checked-change listener on the box, which is where selection is
 * recorded.
 */
package com.melvevia.android.driving.ui;

import android.graphics.Color;
import android.view.View;

final class PhotoCheckClickListener implements View.OnClickListener {
  final MyPhotosActivity.PhotoAdapter.PhotoViewHolder holder;

  PhotoCheckClickListener(MyPhotosActivity.PhotoAdapter.PhotoViewHolder holder) {
    this.holder = holder;
  }

  @Override public final void onClick(View view) {                
    this.holder.checkBox.setChecked(!this.holder.checkBox.isChecked());
    if (this.holder.checkBox.isChecked()) {
      this.holder.checkLayout.setBackgroundColor(Color.parseColor("#88000000"));
    } else {
      this.holder.checkLayout.setBackgroundColor(Color.TRANSPARENT);
    }                
  }
}
