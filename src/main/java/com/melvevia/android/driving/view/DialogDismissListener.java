/*
 * Dismiss handler that forwards the dismiss event to the caller's onDismissListener from the
 * dialog params, if one is set; otherwise it does nothing.
 */
package com.melvevia.android.driving.view;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    final ActionDialog dialog;

    DialogDismissListener(ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (dialog.params.onDismissListener != null) {
            dialog.params.onDismissListener.onDismiss(dialogInterface);
        }
    }
}
