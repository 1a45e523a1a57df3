package com.melvevia.android.driving.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevia.android.driving.coach.R;

/**
 * Alert dialog with an optional title, a message (HTML allowed) and up to two buttons, made through
 * its Builder (AlertDialogBuilder is the same builder). A button with no text is hidden; the
 * positive button runs its listener then dismisses, the negative one runs its listener then cancels.
 * Its views are built in code, so it needs no layout.
 */
public final class ActionDialog extends Dialog {

    final Params params;

    private TextView messageView;

    ActionDialog(Context paramContext, Params paramParams) {
        super(paramContext, R.style.CustomAlertDialogStyle);
        this.params = paramParams;
        float density = paramContext.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(paramContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.setPadding(padding, padding, padding, padding / 2);
        TextView titleView = new TextView(paramContext);
        titleView.setTextSize(18);
        titleView.setTextColor(0xFF333333);
        titleView.setText(paramParams.title);
        titleView.setVisibility(TextUtils.isEmpty(paramParams.title) ? View.GONE : View.VISIBLE);
        layout.addView(titleView);
        this.messageView = new TextView(paramContext);
        this.messageView.setTextSize(16);
        this.messageView.setTextColor(0xFF666666);
        this.messageView.setPadding(0, padding / 2, 0, padding);
        layout.addView(this.messageView);
        setMessage(paramParams.message);
        LinearLayout buttons = new LinearLayout(paramContext);
        buttons.setGravity(Gravity.RIGHT);
        buttons.addView(makeButton(paramContext, paramParams.negativeText, new CancelButtonListener(this)));
        buttons.addView(makeButton(paramContext, paramParams.positiveText, new DismissButtonListener(this)));
        layout.addView(buttons);
        setContentView(layout, new ViewGroup.LayoutParams(
                paramContext.getResources().getDisplayMetrics().widthPixels - padding * 4,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(paramParams.cancelable);
        setOnCancelListener(new DialogCancelListener(this));
        setOnDismissListener(new DialogDismissListener(this));
    }

    private static Button makeButton(Context context, CharSequence text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return button;
    }

    public final void setMessage(String paramString) {
        this.params.message = paramString;
        this.messageView.setText(paramString == null ? null : Html.fromHtml(paramString));
    }

    static final class Params {
        String title;
        String message;
        String positiveText;
        String negativeText;
        boolean cancelable = true;
        View.OnClickListener dismissClickListener;
        View.OnClickListener cancelClickListener;
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnDismissListener onDismissListener;
    }

    /** The dialog's builder; the button listeners are view click listeners, null only closes. */
    public static class Builder {

        private final Context context;

        private final Params params = new Params();

        public Builder(Context paramContext) {
            this.context = paramContext;
        }

        public Builder setTitle(String paramString) {
            this.params.title = paramString;
            return this;
        }

        public Builder setTitle(int paramInt) {
            return setTitle(this.context.getString(paramInt));
        }

        public Builder setMessage(String paramString) {
            this.params.message = paramString;
            return this;
        }

        public Builder setMessage(int paramInt) {
            return setMessage(this.context.getString(paramInt));
        }

        public Builder setPositiveButton(String paramString, View.OnClickListener paramListener) {
            this.params.positiveText = paramString;
            this.params.dismissClickListener = paramListener;
            return this;
        }

        public Builder setPositiveButton(int paramInt, View.OnClickListener paramListener) {
            return setPositiveButton(this.context.getString(paramInt), paramListener);
        }

        public Builder setNegativeButton(String paramString, View.OnClickListener paramListener) {
            this.params.negativeText = paramString;
            this.params.cancelClickListener = paramListener;
            return this;
        }

        public Builder setNegativeButton(int paramInt, View.OnClickListener paramListener) {
            return setNegativeButton(this.context.getString(paramInt), paramListener);
        }

        public Builder setCancelable(boolean paramBoolean) {
            this.params.cancelable = paramBoolean;
            return this;
        }

        public ActionDialog create() {
            return new ActionDialog(this.context, this.params);
        }

        public ActionDialog show() {
            ActionDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /** The same builder under the name most callers use. */
    public static class AlertDialogBuilder extends Builder {

        public AlertDialogBuilder(Context paramContext) {
            super(paramContext);
        }
    }
}
