/*
 * Animates a car bitmap moving along a path over a road image on a SurfaceView while the car
 * shrinks. When the surface is first created, two threads start and share the progress counter.
 * TimerThread raises it from 0 to 100 in 30 ms steps, and DrawThread keeps redrawing the frame
 * until it reaches 100. The car's position comes from pathMeasure, which is not assigned in this
 * class; it must be set before the surface is created, or each frame throws and the exception is
 * caught and logged. buildCurve turns a list of points into a smooth cubic path that such a
 * measure can be built from.
 */
package com.melvevia.android.driving.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.util.DisplayUtils;
import com.melvevia.android.driving.util.StorageUtils;

import java.util.List;

public class LogoAnimationSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;

    private Handler handler = null;

    private Point anchorPoint = null;

    public ControlPoint[] points = new ControlPoint[6];

    public Paint paint;

    public Path path;

    /* 界面宽 */
    public int viewWidth = 300;

    /* 界面高 */
    public int viewHeight = 300;

    /**
     * Scales every tangent in buildCurve: larger values round the corners more, and zero gives
     * straight segments.
     */
    private float tension = 0.2f;

    /**
     * Base size in pixels (80 dp) from which the car's drawn size is derived each frame.
     */
    private int carSize;

    private Rect roadSrcRect;

    /**
     * Fixed from the default 300 x 300 at construction, inset 30 px at left and right; it does not
     * follow later layout sizes.
     */
    public RectF logoRect;

    private Rect carSrcRect;

    private RectF carDstRect;

    public Bitmap roadBitmap;

    public Bitmap carBitmap;

    public PathMeasure pathMeasure;

    /**
     * A Thread can be started only once, so this flag keeps a second surfaceCreated from starting
     * the same threads again.
     */
    public boolean threadStarted = false;

    public boolean surfaceReady = false;

    /**
     * Written only by TimerThread and read by DrawThread; it runs from 0 to 100.
     */
    private int progress = 0;

    public DrawThread drawThread;

    public TimerThread timerThread;

    public LogoAnimationSurfaceView(Context context) {
        super(context);

        init(context);
    }

    public LogoAnimationSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public LogoAnimationSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        roadBitmap = StorageUtils.decodeSampledBitmap(context, R.drawable.ic_road, 2);
        roadSrcRect = new Rect(0, 0, roadBitmap.getWidth(), roadBitmap.getHeight());
        logoRect = new RectF(30, 0, viewWidth-30, viewHeight);

        carBitmap = StorageUtils.decodeSampledBitmap(context, R.drawable.ic_car, 2);
        carSrcRect = new Rect(0, 0, carBitmap.getWidth(), carBitmap.getHeight());
        // Placeholder size; draw replaces this rectangle every frame.
        carDstRect = new RectF(0, 0, 56, 56);
        carSize = DisplayUtils.dipToPx(context, 80.0F);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        drawThread = new DrawThread(surfaceHolder);
        timerThread = new TimerThread();
        threadStarted = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) { }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (!threadStarted) {
            // The threads start only on the first creation, so a surface created again later gets
            // no new animation.
            drawThread.start();
            timerThread.start();
            threadStarted = true;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /* 通过各点构建平滑的三次贝塞尔曲线 */
    public final void buildCurve(Path path, List<ControlPoint> points) {
        // For each point, the tangent is the difference between its neighbours times tension; the
        // end points use their single neighbour. Each segment is a cubic whose control points are
        // the previous point plus its tangent and the current point minus its tangent. Tangents
        // are written into the points themselves, and a point's tangent must be set before the
        // next segment reads it. With fewer than two points nothing is added. Example:
        // (0,0),(10,0),(20,10) give tangents (2,0),(4,2),(2,2) and segments cubicTo(2,0,6,-2,10,0)
        // and cubicTo(14,2,18,8,20,10).
        if (points.size() > 1) {
            for (int i = 0; i < points.size(); i++) {
                ControlPoint point = points.get(i);
                if (i == 0) {
                    ControlPoint next = points.get(i + 1);
                    point.tangentX = (next.x - point.x) * tension;
                    point.tangentY = (next.y - point.y) * tension;
                } else if (i == points.size() - 1) {
                    ControlPoint prev = points.get(i - 1);
                    point.tangentX = (point.x - prev.x) * tension;
                    point.tangentY = (point.y - prev.y) * tension;
                } else {
                    ControlPoint next = points.get(i + 1);
                    ControlPoint prev = points.get(i - 1);
                    point.tangentX = (next.x - prev.x) * tension;
                    point.tangentY = (next.y - prev.y) * tension;
                }

                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else{
                    ControlPoint prev = points.get(i - 1);
                    float prevX = prev.x + prev.tangentX;
                    float prevY = prev.y + prev.tangentY;
                    float pointX = point.x - point.tangentX;
                    float pointY = point.y - point.tangentY;
                    path.cubicTo(prevX, prevY, pointX, pointY, point.x,point.y);
                }
            }
        }
    }

    /**
     * An inner class, so each instance belongs to an enclosing view instance.
     */
    public final class ControlPoint {
        float x, y;
        float tangentX, tangentY;

        public ControlPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public final class DrawThread extends Thread {

        private final SurfaceHolder holder;

        public DrawThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public final void run() {

            // There is no pause between frames, so drawing runs as fast as lockCanvas returns; a
            // null canvas from an unready surface throws, and the catch below logs it.
            while (progress < 100) {
                Canvas c = null;
                try {
                    c = holder.lockCanvas();
                    c.drawColor(Color.WHITE);
                    c.drawBitmap(roadBitmap, roadSrcRect, logoRect, null);

                    /* 车的大小 */
                    float width = 0.4375f * carSize * (1.0f - progress / 100.0f)
                            + 0.0625f * carSize;
                    float height = 0.807f * width;

                    float [] pos = new float[2];
                    float length = pathMeasure.getLength();
                    // The distance 1 - p²/10000 starts at the path's end and reaches its start at
                    // 100, speeding up over time: progress 50 lies at 75% of the length.
                    pathMeasure.getPosTan(length  * (1-progress*progress/10000.0f), pos, null);

                    // The destination spans pos ± the half-sizes, truncated to whole pixels.
                    carDstRect.set((int)(pos[0]-width), (int)(pos[1]-height), (int)(pos[0]+width), (int)(pos[1]+height));
                    c.drawBitmap(carBitmap, carSrcRect, carDstRect, null);

                } catch(Exception e) {
                    Log.e("SurfaceView", "exception =>" + e.getMessage());
                } finally {
                    // Posting only a canvas that was actually locked keeps a failed lock from
                    // causing a second error.
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }

    public final class TimerThread extends Thread {

        private TimerThread() {
        }

        @Override
        public final void run() {
            // 100 steps of 30 ms make about 3 seconds; an interrupt is only printed, and counting
            // carries on.
            while (progress<100) {
                progress++;
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
