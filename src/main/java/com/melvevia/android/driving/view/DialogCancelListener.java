/*
 * Cancel handler that forwards the cancel to the caller's onCancelListener from the dialog params
 * and then dismisses the dialog; when no listener is set, it does nothing.
 */
package com.melvevia.android.driving.view;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final ActionDialog dialog;

    DialogCancelListener(ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (dialog.params.onCancelListener != null) {
            dialog.params.onCancelListener.onCancel(dialogInterface);
            dialogInterface.dismiss();
        }
    }
}
