/*
 * Progress dialog with an optional title and a numeric progress bar that callers update through
 * the public progressBar field. Its width is the screen width minus four large margins, and it
 * cannot be canceled. onCreate inflates the layout and looks up the views, so setTitle and
 * progressBar can be used only after the dialog has been created.
 */
package com.melvevia.android.driving.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.util.DisplayUtils;

public final class CustomProgressDialog extends Dialog {

    public NumberProgressBar progressBar;

    private TextView titleView;

    private Context context;

    private String title;

    private boolean cancelable = true;

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialogStyle);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, a 1080 px wide screen with a 30 px margin gives 1080 - 4 * 30 = 960 px.
        int width = DisplayUtils.getScreenWidth(this.context)
                - this.context.getResources().getDimensionPixelSize(
                R.dimen.margin_large) * 4;
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.custom_progress_dialog, null);
        // A fixed width with wrap-content height sizes the dialog around the layout instead of
        // filling the screen.
        setContentView(view,
                new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.titleView = ((TextView) findViewById(R.id.tv_title));
        this.progressBar = ((NumberProgressBar) findViewById(R.id.prb_progress));
        // Overrides the cancelable default set in the constructor chain; the cancelable field is
        // not read here.
        setCancelable(false);
    }

    @Override
    public final void setTitle(int titleId) {
        // A zero resource id means no title, so the title view is hidden instead of being given
        // text.
        if (titleId == 0) {
            this.titleView.setVisibility(View.GONE);
            return;
        }
        // The resolved string is kept in title, while the view is set from the resource id
        // directly.
        this.title = this.context.getString(titleId);
        this.titleView.setText(titleId);
        this.titleView.setVisibility(View.VISIBLE);
    }
}
