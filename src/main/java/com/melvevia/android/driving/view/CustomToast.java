package com.melvevia.android.driving.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvevia.android.driving.coach.R;

/**
 * Toast with an optional icon that suppresses repeats: the same text is not shown again while the
 * previous one's duration has not elapsed. The timing state is static and shared by all instances.
 */
public final class CustomToast extends Toast {

    private static long startTime;

    private static long duration;

    private static String lastText = "";

    private Context context;

    private ImageView iconView;

    private TextView textView;

    private CustomToast(Context paramContext) {
        super(paramContext);
        this.context = paramContext;
        View localView = LayoutInflater.from(paramContext).inflate(R.layout.custom_toast_layout, null);
        this.textView = ((TextView) localView.findViewById(R.id.text));
        this.iconView = ((ImageView) localView.findViewById(R.id.icon));
        setView(localView);
    }

    public static CustomToast makeText(Context paramContext,
                                       CharSequence paramCharSequence) {
        return makeTextWithIcon(paramContext, paramCharSequence, null);
    }

    public static CustomToast makeText(Context paramContext, int paramInt) {
        return makeText(paramContext, paramInt, 0, 0);
    }

    public static CustomToast makeText(Context paramContext, int paramInt1, int paramInt2, int paramInt3) {
        return makeTextWithIconAndGravity(paramContext, paramInt1, paramInt2, 0, paramInt3);
    }

    public static CustomToast makeTextWithIcon(Context paramContext, CharSequence paramCharSequence, Drawable paramDrawable) {
        CustomToast localCustomToast = new CustomToast(paramContext);
        localCustomToast.setText(paramCharSequence);
        if (paramDrawable == null) {
            localCustomToast.iconView.setVisibility(8);
        } else {
            localCustomToast.iconView.setImageDrawable(paramDrawable);
            localCustomToast.iconView.setVisibility(0);
        }
        // A null text is always shown, and recorded as empty text.
        if ((paramCharSequence == null)
                || (!paramCharSequence.toString().contentEquals(lastText))
                || (!isRecentlyShown())) {
            lastText = paramCharSequence == null ? "" : paramCharSequence.toString();
            duration = 2000L;
            startTime = System.currentTimeMillis();
            // Duration 0 is Toast.LENGTH_SHORT, matching the 2000 ms stored for the repeat check.
            localCustomToast.setDuration(0);
            localCustomToast.show();
        }
        return localCustomToast;
    }

    public static CustomToast makeTextWithIconAndGravity(Context paramContext,
                                                         int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        String str;
        if (paramInt1 == 0) {
            // Id 0 means empty text, which is still recorded as lastText, so two empty toasts in a
            // row are suppressed too.
            str = "";
        } else {
            str = paramContext.getResources().getString(paramInt1);
        }
        CustomToast localCustomToast = new CustomToast(paramContext);
        if ((str != null)
            && (str.toString().contentEquals(lastText))
            && (isRecentlyShown()))
        {
            // A duplicate returns a toast that is never shown and whose text is not set.
            return localCustomToast;
        }

        lastText = str.toString();
        // 0 and 1 are the Toast short and long constants, tracked as 2000 and 3500 ms; any other
        // value is taken as milliseconds for the repeat check only.
        if (paramInt4 == 0) {
            duration = 2000L;
        } else if (paramInt4 == 1) {
            duration = 3500L;
        } else {
            duration = paramInt4;
        }
        startTime = System.currentTimeMillis();
        localCustomToast.setText(str);
        if (paramInt2 == 0) {
            localCustomToast.iconView.setVisibility(8);
        } else {
            localCustomToast.iconView.setImageDrawable(localCustomToast.context.getResources().getDrawable(paramInt2));
            localCustomToast.iconView.setVisibility(0);
        }

        localCustomToast.setDuration(paramInt4);

        if (paramInt3 != 0) {
            localCustomToast.setGravity(paramInt3, 0, 0);
        }
        localCustomToast.show();

        return localCustomToast;
    }

    private static boolean isRecentlyShown() {
        boolean bool = false;
        // True while now is before start plus duration; e.g. started at t=1000 with 2000 ms, calls
        // before t=3000 count as recent.
        if (duration + startTime > System.currentTimeMillis()) {
            bool = true;
        }
        return bool;
    }

    public void setText(CharSequence paramCharSequence) {
        this.textView.setText(paramCharSequence);
    }
}
