/*
 * Menu dialog with a take-shot entry and a select-from-album entry, using a custom style. Both
 * views are looked up in onCreate, so they stay null until the dialog has been created. Tapping
 * outside or pressing back cancels it, and the attached MenuCancelListener then dismisses it.
 */
package com.melvevia.android.driving.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.melvevia.android.driving.coach.R;

public final class CustomMenuDialog extends Dialog {

    public Context context;

    public TextView takeShotView;

    public TextView selectFromAlbumView;

    public CustomMenuDialog(Context context) {
        super(context, R.style.CustomAlertDialogStyle);
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_menu_dialog_layout);
        this.takeShotView = ((TextView) findViewById(R.id.tv_take_shot));
        this.selectFromAlbumView = ((TextView) findViewById(R.id.tv_select_from_album));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The listener's only job is to dismiss on cancel, so canceling and dismissing end the
        // same way.
        setOnCancelListener(new MenuCancelListener(this));
    }
}
