/*
 * Draws a thin rectangular outline, using a 50 dp width that is converted to pixels for the
 * current screen density. When bounds are set through the Rect overload, they are grown outward by
 * half that width on every side, and draw() pulls each edge back in by the same amount. So the
 * outline lands on the rectangle the caller asked for. For example, at density 2.0 the width is
 * 100 px and half is 50 px: requested bounds (0,0,200,200) are stored as (-50,-50,250,250) and
 * stroked at (0,0,200,200).
 */
package com.melvevia.android.driving.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class BorderDrawable extends Drawable {

    /**
     * Kept so that every width calculation can read the display density at the moment it runs.
     */
    private Context context;

    /**
     * Given in dp, not pixels; dpToPx converts it each time it is read.
     */
    private int borderWidthDp = 50;

    private Paint borderPaint = new Paint();

    private Paint shadowPaint = new Paint();

    public BorderDrawable(Context context) {
        // setColor(Color.WHITE) below replaces the whole colour, alpha included, so each paint
        // ends up opaque white despite this setARGB call.
        this.borderPaint.setARGB(200, 50, 50, 50);
        this.borderPaint.setStrokeWidth(1.0F);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(Color.WHITE);
        this.shadowPaint.setARGB(200, 50, 50, 50);
        this.shadowPaint.setStrokeWidth(7.0F);
        this.shadowPaint.setStyle(Paint.Style.STROKE);
        this.shadowPaint.setAntiAlias(true);
        this.shadowPaint.setColor(Color.WHITE);
        this.context = context;
    }

    public final int getBorderWidth() {
        return dpToPx(this.context, this.borderWidthDp);
    }

    public final int getShadowWidth() {
        return dpToPx(this.context, this.borderWidthDp);
    }

    @Override
    public final void draw(Canvas canvas) {
        int left = getBounds().left;
        int top = getBounds().top;
        int right = getBounds().right;
        int bottom = getBounds().bottom;
        // Insets each edge by half the converted width, which undoes the outward growth applied in
        // setBounds(Rect).
        canvas.drawRect(new Rect(left + dpToPx(this.context, this.borderWidthDp) / 2,
                top + dpToPx(this.context, this.borderWidthDp) / 2,
                right - dpToPx(this.context, this.borderWidthDp) / 2,
                bottom - dpToPx(this.context, this.borderWidthDp) / 2), this.borderPaint);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setBounds(Rect bounds) {
        // Grows the bounds by half the width on each side; only callers that pass a Rect go
        // through this growth.
        super.setBounds(new Rect(bounds.left - dpToPx(this.context, this.borderWidthDp) / 2,
                bounds.top - dpToPx(this.context, this.borderWidthDp) / 2,
                bounds.right + dpToPx(this.context, this.borderWidthDp) / 2,
                bounds.bottom + dpToPx(this.context, this.borderWidthDp) / 2));
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. density 0.75 gives 37.5 +
        // 0.5 = 38 px for 50 dp.
        return (int) (density * dp + 0.5F);
    }
}
