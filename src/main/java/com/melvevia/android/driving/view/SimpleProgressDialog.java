/*
 * Non-cancelable progress dialog with a rotating image and an optional message, created only
 * through create(). create() shows the dialog first, because show() runs onCreate, which looks up
 * the image and text views. Setting the message or starting the animation before that would find
 * those views still null. The rotate flag starts true and is never changed here, so create()
 * always starts the rotation.
 */
package com.melvevia.android.driving.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvevia.android.driving.coach.R;

public final class SimpleProgressDialog extends Dialog {

    private Context context;

    private ImageView imageView;

    private String message;

    private boolean rotate = true;

    private TextView textView;

    /**
     * Private, so callers must use create(), which shows the dialog in the required order.
     */
    private SimpleProgressDialog(Context context) {
        super(context, R.style.CustomSimpleProgressDialogStyle);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_simple_progress_dialog);
        this.imageView = ((ImageView) findViewById(R.id.image));
        this.textView = ((TextView) findViewById(R.id.text));
        setCancelable(false);
    }

    public static SimpleProgressDialog create(Context context, String message) {
        SimpleProgressDialog dialog = new SimpleProgressDialog(context);
        // Must come before setMessage and startAnimation so that onCreate has already found the
        // views.
        dialog.show();
        dialog.setMessage(message);
        if (dialog.rotate) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate360);
            dialog.imageView.startAnimation(animation);
        }
        return dialog;
    }

    /**
     * The text view must already exist, so this method works only after the dialog has been shown.
     */
    public final void setMessage(String message) {
        this.message = message;
        this.textView.setText(this.message);
        // A null or empty message hides the text view, leaving only the spinning image.
        if (TextUtils.isEmpty(this.message)) {
            this.textView.setVisibility(View.GONE);
        } else {
            this.textView.setVisibility(View.VISIBLE);
        }
    }
}
