/*
 * Cancel handler that dismisses whatever dialog it is called for; the menu dialog it stores is not
 * read.
 */
package com.melvevia.android.driving.view;

import android.content.DialogInterface;

final class MenuCancelListener implements DialogInterface.OnCancelListener {

    final CustomMenuDialog dialog;

    MenuCancelListener(CustomMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }
}
