package com.melvevia.android.driving.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a one-pixel rectangle inset by half the border width; setBounds grows the rect by the same
 * half, so the stroke lands on the rect first given.
 */
public final class BorderDrawable extends Drawable {

    private Context context;

    private int borderWidthDp = 50;

    private Paint borderPaint = new Paint();

    private Paint shadowPaint = new Paint();

    public BorderDrawable(Context paramContext) {
        this.borderPaint.setARGB(200, 50, 50, 50);
        this.borderPaint.setStrokeWidth(1.0F);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        // Color -1 is opaque white and replaces the ARGB set just before, for both paints.
        this.borderPaint.setColor(-1);
        this.shadowPaint.setARGB(200, 50, 50, 50);
        this.shadowPaint.setStrokeWidth(7.0F);
        this.shadowPaint.setStyle(Paint.Style.STROKE);
        this.shadowPaint.setAntiAlias(true);
        this.shadowPaint.setColor(-1);
        this.context = paramContext;
    }

    public final int getBorderWidth() {
        return dpToPx(this.context, this.borderWidthDp);
    }

    public final int getShadowWidth() {
        // Returns the same value as the border width; both use borderWidthDp.
        return dpToPx(this.context, this.borderWidthDp);
    }

    @Override
    public final void draw(Canvas paramCanvas) {
        int i = getBounds().left;
        int j = getBounds().top;
        int k = getBounds().right;
        int m = getBounds().bottom;
        paramCanvas.drawRect(new Rect(i + dpToPx(this.context, this.borderWidthDp) / 2,
                j + dpToPx(this.context, this.borderWidthDp) / 2,
                k - dpToPx(this.context, this.borderWidthDp) / 2,
                m - dpToPx(this.context, this.borderWidthDp) / 2), this.borderPaint);
    }

    @Override
    public final int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public final void setAlpha(int paramInt) {
    }

    @Override
    public final void setBounds(Rect paramRect) {
        // Growing by half the width here and shrinking by half in draw cancel out: 50 dp at
        // density 2 gives 100 px, so each side moves 50 px out, then 50 px back in.
        super.setBounds(new Rect(paramRect.left - dpToPx(this.context, this.borderWidthDp) / 2,
                paramRect.top - dpToPx(this.context, this.borderWidthDp) / 2,
                paramRect.right + dpToPx(this.context, this.borderWidthDp) / 2,
                paramRect.bottom + dpToPx(this.context, this.borderWidthDp) / 2));
    }

    @Override
    public final void setColorFilter(ColorFilter paramColorFilter) {
    }

    private static int dpToPx(Context paramContext, float paramFloat) {
        float f = paramContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 50 dp
        // at 1.5 density gives 75.
        return (int) (f * paramFloat + 0.5F);
    }
}
