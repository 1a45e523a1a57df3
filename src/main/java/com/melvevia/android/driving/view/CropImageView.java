package com.melvevia.android.driving.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.util.DisplayUtils;

/**
 * 裁剪图片专用View
 */
public class CropImageView extends View {

    protected Drawable drawable;
    protected BorderDrawable overlay;

    private float lastTouchX = 0;
    private float lastTouchY = 0;
    // 捏合操作第二个触点
    private float secondTouchX = 0;
    private float secondTouchY = 0;
    // 最初手指的捏合距离
    private double initialFingerDistance;
    // 图片缩放中心点X坐标
    private float pinchCenterX;
    // 图片缩放中心点Y坐标
    private float pinchCenterY;

    // 默认是拖动模式
    private final int modeDrag = 1;
    /**
     * Mode values step from drag to pinch to scale as extra pointers keep arriving.
     */
    private final int modePinch = 2;
    private final int modeScale = 3;
    private int touchMode = modeDrag;

    private final int zoneTopLeft = 1;
    private final int zoneTopRight = 2;
    private final int zoneBottomLeft = 3;
    private final int zoneBottomRight = 4;
    private final int zoneInside = 5;
    private final int zoneOutside = 6;
    private final int zoneNone = 7;
    /**
     * Starts at zoneNone and is reset to it on ACTION_POINTER_UP.
     */
    public int touchZone = zoneNone;

    protected float aspectRatio = 0;
    /**
     * minScale and minAspectRatio are not read by this class.
     */
    protected final float minScale = 5;
    protected final float minAspectRatio = 0.333333f;

    protected Rect imageBounds = new Rect();

    protected Rect drawableBounds = new Rect();

    protected Rect cropRect = new Rect();

    protected boolean needsLayout = true;

    private boolean touchInsideCrop = true;

    protected Context context;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        this.context = context;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Software layers are requested from API 11 on; clipRect with DIFFERENCE in onDraw
                // may need them on hardware-accelerated canvases.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        overlay = new BorderDrawable(context);
    }

    public final void setDrawable(Drawable domainImage) {
        drawable = domainImage;
        // Each new drawable resets the fixed size to 300 and forces onDraw to redo the layout.
        fixedWidth = 300;
        fixedHeight = 300;
        needsLayout = true;
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first extra-pointer event moves drag to pinch and the next moves it to scale, so
        // scaling starts only from the second multi-touch event.
        if (event.getPointerCount() > 1) {
            if (touchMode == modeDrag)
                touchMode = modePinch;
            else if (touchMode == modePinch)
                touchMode = modeScale;

            secondTouchX = event.getX(1);
            secondTouchY = event.getY(1);

            // Baseline distance between fingers; a later distance of 2x gives scale 2.0. If both
            // points coincide it is 0 and the later division gives infinity.
            initialFingerDistance = Math.sqrt(Math.pow(
                    (lastTouchX - secondTouchX), 2)
                    + Math.pow((lastTouchY - secondTouchY), 2));

            pinchCenterX = (lastTouchX + secondTouchX) / 2;
            pinchCenterY = (lastTouchY + secondTouchY) / 2;
        } else {
            // Returning to one pointer resets the drag origin so the image does not jump by the
            // gap between fingers.
            if (touchMode == modePinch || touchMode == modeScale) {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            }
            touchMode = modeDrag;
        }

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            // 判断触点落在裁剪框的哪个区域
            int x = (int) lastTouchX;
            int y = (int) lastTouchY;
            // Corner zones use borderWidth horizontally and shadowWidth vertically, and are tested
            // before the inside test, so a corner hit wins over zoneInside.
            if (overlay.getBounds().left <= x
                    && x < overlay.getBounds().left
                            + overlay.getBorderWidth()
                    && overlay.getBounds().top <= y
                    && y < overlay.getBounds().top
                            + overlay.getShadowWidth()) {
                touchZone = zoneTopLeft;
            } else if (overlay.getBounds().right
                    - overlay.getBorderWidth() <= x
                    && x < overlay.getBounds().right
                    && overlay.getBounds().top <= y
                    && y < overlay.getBounds().top
                            + overlay.getShadowWidth()) {
                touchZone = zoneTopRight;
            } else if (overlay.getBounds().left <= x
                    && x < overlay.getBounds().left
                            + overlay.getBorderWidth()
                    && overlay.getBounds().bottom
                            - overlay.getShadowWidth() <= y
                    && y < overlay.getBounds().bottom) {
                touchZone = zoneBottomLeft;
            } else if (overlay.getBounds().right
                    - overlay.getBorderWidth() <= x
                    && x < overlay.getBounds().right
                    && overlay.getBounds().bottom
                            - overlay.getShadowWidth() <= y
                    && y < overlay.getBounds().bottom) {
                touchZone = zoneBottomRight;
            } else if (overlay.getBounds().contains(x, y)) {
                touchZone = zoneInside;
            } else {
                touchZone = zoneOutside;
            }
            // Test whether the user touched inside the cropping region
            touchInsideCrop = cropRect
                    .contains((int) event.getX(), (int) event.getY());
            if (touchMode == modePinch) {

            } else if (touchMode == modeScale) {

            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            break;
        case MotionEvent.ACTION_UP:
            // pull back
            int fx = cropRect.left;
            int fy = cropRect.top;
            boolean needInvalidate = false;
            // Keeps the crop box inside the view's edges on release, in the view's own
            // coordinates. Right and bottom checks run last, so they win if the box is larger
            // than the view.
            if (cropRect.left < 0) {
                fx = 0;
                needInvalidate = true;
            }

            if (cropRect.top < 0) {
                fy = 0;
                needInvalidate = true;
            }

            if (cropRect.right > this.getWidth()) {
                fx = this.getWidth() - cropRect.width();
                needInvalidate = true;
            }

            if (cropRect.bottom > this.getHeight()) {
                fy = this.getHeight() - cropRect.height();
                needInvalidate = true;
            }
            // Offset is applied even when nothing changed; only redraw is conditional.
            cropRect.offsetTo(fx, fy);
            if (needInvalidate) {
                invalidate();
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            touchZone = zoneNone;
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchMode == modeScale) {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                secondTouchX = event.getX(1);
                secondTouchY = event.getY(1);

                // Return false if the drag location does not touch the image
                if (!drawableBounds.contains((int) lastTouchX,
                        (int) lastTouchY)
                        || !drawableBounds.contains((int) secondTouchX,
                                (int) secondTouchY)) {
                    // Scaling is ignored when either finger leaves the image, and returning false
                    // ends delivery of this gesture.
                    return false;
                }

                pinchCenterX = (lastTouchX + secondTouchX) / 2;
                pinchCenterY = (lastTouchY + secondTouchY) / 2;

                // Set the new scale
                double fingerDistance = Math.sqrt(Math.pow(
                        (lastTouchX - secondTouchX), 2)
                        + Math.pow((lastTouchY - secondTouchY), 2));
                // Scale is relative to the initial distance but is applied to the current bounds,
                // so it compounds on each move event.
                double scale = fingerDistance / initialFingerDistance;
                int fw = (int) (drawableBounds.width() * scale);
                // 限制图片的最小显示宽度
                if (fw < DisplayUtils.dipToPx(context, MIN_WIDTH_SMALL)) {
                    fw = DisplayUtils.dipToPx(context, MIN_WIDTH_SMALL);
                }
                // Height follows from the intrinsic aspect ratio, so the image is never stretched.
                int fh = (int) (fw / aspectRatio);
                // The pinch center stays fixed on screen: a point at distance d from the left edge
                // moves to distance scale*d.
                fx = (int) (pinchCenterX - scale
                        * (pinchCenterX - drawableBounds.left));
                fy = (int) (pinchCenterY - scale
                        * (pinchCenterY - drawableBounds.top));
                // Fixed zoom in position
                drawableBounds.set(fx, fy, fx + fw, fy + fh);
                // sort() keeps left<=right and top<=bottom if the scale flips the rectangle.
                drawableBounds.sort();

                drawable.setBounds(drawableBounds);
                invalidate();
            } else if (touchMode == modeDrag) {
                int dx = (int) (event.getX() - lastTouchX);
                int dy = (int) (event.getY() - lastTouchY);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Skips redraws for sub-pixel moves that truncate to zero.
                if (!(dx == 0 && dy == 0)) {

                    drawableBounds.offset(dx, dy);
                    drawableBounds.sort();
                    drawable.setBounds(drawableBounds);
                    invalidate();
                }
            }
            break;
        }
        return true;
    }

    private int fixedWidth;
    private int fixedHeight;
    private final static float MIN_WIDTH_SMALL = 128;

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing is skipped until a drawable with non-zero intrinsic size is set, which also
        // avoids dividing by zero in aspectRatio.
        if (drawable != null && drawable.getIntrinsicWidth() != 0
                && drawable.getIntrinsicHeight() != 0) {
            if (needsLayout) {
                aspectRatio = (float) drawable.getIntrinsicWidth()
                        / drawable.getIntrinsicHeight();

                float displayDensity = context.getResources()
                        .getDisplayMetrics().density;
                // 图片显示宽度不超过View宽度
                int vw = Math.min(getWidth(),
                        (int) (displayDensity * drawable.getIntrinsicWidth() + 0.5f));
                // The image is centered in the view; if it is taller than the view, y goes
                // negative and it overflows top and bottom.
                int vh = (int) (vw / aspectRatio);
                int x = (getWidth() - vw) / 2;
                int y = (getHeight() - vh) / 2;
                imageBounds.set(x, y, x + vw, y + vh);
                drawableBounds.set(imageBounds);

                // 正方形裁剪框，宽度为屏幕宽度减去两侧边距
                int cropRectWidth = DisplayUtils.getScreenWidth(context)
                        - context.getResources().getDimensionPixelSize(
                                R.dimen.margin_xlarge)
                        * 2;

                x = (getWidth() - cropRectWidth) / 2;
                y = (getHeight() - cropRectWidth) / 2;
                cropRect.set(x, y, x + cropRectWidth, y + cropRectWidth);
                needsLayout = false;
            }
            drawable.setBounds(drawableBounds);
            overlay.setBounds(cropRect);
            drawable.draw(canvas);
            canvas.save();
            // Darkens everything outside the crop box; save/restore keeps the clip from affecting
            // the overlay border.
            canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
            canvas.drawColor(Color.parseColor("#a0000000"));
            canvas.restore();
            overlay.draw(canvas);
        }
    }

    public Bitmap getCropImage() {
        new StringBuilder("float width=").append(this.cropRect.width()).append(",height=")
                .append(this.cropRect.height());
        // The whole view is redrawn offscreen without the dim layer, then the crop box is cut out
        // of it.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        // 需要输出的图像大小宽度高度
        boolean filter = true;
        Matrix matrix = new Matrix();
        // Both axes use width, which is equal to height for the square box; e.g. a 1000 px box
        // scales by 0.3 to 300x300.
        float scaleX = 300.0f / this.cropRect.width();
        float scaleY = 300.0f / this.cropRect.width();
        matrix.postScale(scaleX, scaleY);
        // The crop box must lie inside the view bounds, or createBitmap throws; ACTION_UP pulls
        // the box back inside.
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, this.cropRect.left, this.cropRect.top,
                this.cropRect.width(), this.cropRect.height(), matrix, filter);
        bitmap.recycle();
        new StringBuilder("crop imge width = ").append(dstbmp.getWidth()).append(",height=")
                .append(dstbmp.getHeight());
        return dstbmp;
    }

}
