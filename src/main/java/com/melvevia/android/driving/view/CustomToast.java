/*
 * Builds toasts from a custom layout with a text view and an optional icon, and skips showing a
 * repeat. The static lastText, startTime and duration fields are shared by all toasts and record
 * the last text shown and how long it stays up. A request whose text equals lastText while that
 * window is still open returns a toast that is never shown. Both factory paths, makeTextWithIcon
 * and makeTextWithIconAndGravity, read and update this shared state, and every other factory
 * delegates to one of them.
 */
package com.melvevia.android.driving.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;

public final class CustomToast extends Toast {

    /**
     * Time in ms when the last toast was shown; together with duration it defines the window that
     * isRecentlyShown checks.
     */
    private static long startTime;

    /**
     * Window length in ms for the last toast, not the Toast duration constant.
     */
    private static long duration;

    private static String lastText = "";

    private Context context;

    private ImageView iconView;

    private TextView textView;

    private CustomToast(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null);
        this.textView = ((TextView) view.findViewById(R.id.text));
        this.iconView = ((ImageView) view.findViewById(R.id.icon));
        setView(view);
    }

    public static CustomToast makeText(Context context,
                                       CharSequence text) {
        return makeTextWithIcon(context, text, null);
    }

    public static CustomToast makeText(Context context, int textId) {
        return makeText(context, textId, 0, Toast.LENGTH_SHORT);
    }

    public static CustomToast makeText(Context context, int textId, int iconId, int duration) {
        return makeTextWithIconAndGravity(context, textId, iconId, 0, duration);
    }

    /**
     * Always shows with LENGTH_SHORT and records a 2000 ms window, whatever the caller might want.
     */
    public static CustomToast makeTextWithIcon(Context context, CharSequence text, Drawable icon) {
        CustomToast toast = new CustomToast(context);
        toast.setText(text);
        if (icon == null) {
            toast.iconView.setVisibility(View.GONE);
        } else {
            toast.iconView.setImageDrawable(icon);
            toast.iconView.setVisibility(View.VISIBLE);
        }
        // A null text is always shown, and recorded as empty text.
        if ((text == null)
                || (!text.toString().contentEquals(lastText))
                || (!isRecentlyShown())) {
            // Records the new text and opens a fresh window before showing.
            lastText = text == null ? "" : text.toString();
            duration = 2000L;
            startTime = System.currentTimeMillis();
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
        return toast;
    }

    public static CustomToast makeTextWithIconAndGravity(Context context,
                                                         int textId, int iconId, int gravity, int toastDuration) {
        String text;
        // A zero id yields empty text instead of a resource lookup.
        if (textId == 0) {
            text = "";
        } else {
            text = context.getResources().getString(textId);
        }
        CustomToast toast = new CustomToast(context);
        // A suppressed repeat still returns a new toast, with its text and icon left unset.
        if ((text != null)
            && (text.contentEquals(lastText))
            && (isRecentlyShown()))
        {
            return toast;
        }

        lastText = text;
        // Maps the Toast constants to their usual display times; any other value is taken as the
        // window in ms, e.g. 5000 gives a 5000 ms window, and is also passed unchanged to
        // setDuration.
        if (toastDuration == Toast.LENGTH_SHORT) {
            duration = 2000L;
        } else if (toastDuration == Toast.LENGTH_LONG) {
            duration = 3500L;
        } else {
            duration = toastDuration;
        }
        startTime = System.currentTimeMillis();
        toast.setText(text);
        if (iconId == 0) {
            toast.iconView.setVisibility(View.GONE);
        } else {
            toast.iconView.setImageDrawable(toast.context.getResources().getDrawable(iconId));
            toast.iconView.setVisibility(View.VISIBLE);
        }

        toast.setDuration(toastDuration);

        // Zero keeps the toast's default position.
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();

        return toast;
    }

    private static boolean isRecentlyShown() {
        boolean recentlyShown = false;
        // For example, with startTime 10000 and duration 2000, a call at 11500 is recent (12000 >
        // 11500), while a call at 12000 is not.
        if (duration + startTime > System.currentTimeMillis()) {
            recentlyShown = true;
        }
        return recentlyShown;
    }

    public void setText(CharSequence text) {
        this.textView.setText(text);
    }
}
