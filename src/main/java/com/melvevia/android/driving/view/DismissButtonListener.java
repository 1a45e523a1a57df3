/*
 * Click handler for the dialog's dismiss button: it runs the caller's dismiss click listener from
 * the params, if any, and then always dismisses the dialog.
 */
package com.melvevia.android.driving.view;

import android.view.View;

final class DismissButtonListener implements View.OnClickListener {

    final ActionDialog dialog;

    DismissButtonListener(ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (dialog.params.dismissClickListener != null) {
            dialog.params.dismissClickListener.onClick(view);
        }
        dialog.dismiss();
    }
}
