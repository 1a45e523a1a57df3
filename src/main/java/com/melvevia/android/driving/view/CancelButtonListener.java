/*
 * Click handler for the dialog's cancel button: it first runs the caller's cancel click listener
 * from the dialog params, if one is set, and then cancels the dialog.
 */
package com.melvevia.android.driving.view;

import android.view.View;

final class CancelButtonListener implements View.OnClickListener {

    final ActionDialog dialog;

    CancelButtonListener(ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (dialog.params.cancelClickListener != null) {
            dialog.params.cancelClickListener.onClick(view);
        }
        // Runs even when no listener is set, so a click always cancels.
        dialog.cancel();
    }
}
