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

    ActionDialog(Context context, Params params) {
        super(context, R.style.CustomAlertDialogStyle);
        this.params = params;
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp truncated to whole pixels: density 1.5 gives 24 px, and the bottom edge uses half
        // of that, 12.
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.setPadding(padding, padding, padding, padding / 2);
        TextView titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(0xFF333333);
        titleView.setText(params.title);
        titleView.setVisibility(TextUtils.isEmpty(params.title) ? View.GONE : View.VISIBLE);
        layout.addView(titleView);
        this.messageView = new TextView(context);
        this.messageView.setTextSize(16);
        this.messageView.setTextColor(0xFF666666);
        this.messageView.setPadding(0, padding / 2, 0, padding);
        layout.addView(this.messageView);
        // Goes through setMessage, so the first text gets the same HTML parsing as later changes.
        setMessage(params.message);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.RIGHT);
        // Negative is added before positive, so with right gravity the positive button sits at the
        // far right.
        buttons.addView(makeButton(context, params.negativeText, new CancelButtonListener(this)));
        buttons.addView(makeButton(context, params.positiveText, new DismissButtonListener(this)));
        layout.addView(buttons);
        // Width is the screen width less four paddings. At 1080 px and density 3 that is 1080 - 4
        // * 48 = 888 px.
        setContentView(layout, new ViewGroup.LayoutParams(
                context.getResources().getDisplayMetrics().widthPixels - padding * 4,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // With false, Back and outside taps no longer close the dialog. The buttons still do.
        setCancelable(params.cancelable);
        setOnCancelListener(new DialogCancelListener(this));
        setOnDismissListener(new DialogDismissListener(this));
    }

    private static Button makeButton(Context context, CharSequence text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        // A null or empty text hides the button, but its listener stays attached.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return button;
    }

    public final void setMessage(String message) {
        // params is updated too, so the stored message always matches the view. Null clears the
        // text instead of being parsed.
        this.params.message = message;
        this.messageView.setText(message == null ? null : Html.fromHtml(message));
    }

    /**
     * The dialog keeps the builder's own object, not a copy.
     */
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

        /**
         * Every dialog created by this builder shares this one Params, and a dialog's setMessage
         * writes into it too.
         */
        private final Params params = new Params();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.params.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(this.context.getString(titleId));
        }

        public Builder setMessage(String message) {
            this.params.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(this.context.getString(messageId));
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.params.positiveText = text;
            this.params.dismissClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            return setPositiveButton(this.context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.params.negativeText = text;
            this.params.cancelClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            return setNegativeButton(this.context.getString(textId), listener);
        }

        public Builder setCancelable(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        public ActionDialog create() {
            // The views are built now, from the current params. Setters called later do not change
            // this dialog's title or buttons.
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

        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }
}
