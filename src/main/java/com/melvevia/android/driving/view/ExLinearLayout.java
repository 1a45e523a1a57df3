package com.melvevia.android.driving.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melvevia.android.driving.util.DisplayUtils;

/**
 * 横向排列，超出边界，自动换行
 */
public class ExLinearLayout extends ViewGroup {

    /**
     * Screen width minus 15 dp on each side; the layout's real width is not used.
     */
    private int maxRowWidth;

    public ExLinearLayout(Context context) {
        super(context);
        initRowWidth(context);
    }

    public ExLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRowWidth(context);
    }

    public ExLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRowWidth(context);
    }

    private void initRowWidth(Context context) {
        maxRowWidth = DisplayUtils.getScreenWidth(context)
                - DisplayUtils.dipToPx(context, 15 * 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = this.getChildCount();// 获取结果子View的个数
        int currentLineWidth = 0;// 当前行的宽度
        int currentLineTop = 0;// 当前行的top
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);// 获取当前下标的View
            final int childWidth = child.getMeasuredWidth();// 获取该View的宽度
            final int childHeight = child.getMeasuredHeight();// 获取高度
            // 太长换行
            if (currentLineWidth + childWidth >= maxRowWidth) {
                currentLineTop += childHeight;
                // A child wider than the row is still placed, on its own line, and overflows.
                currentLineWidth = 0;
            }
            child.layout(currentLineWidth, currentLineTop,
                    currentLineWidth + childWidth, currentLineTop + childHeight);
            currentLineWidth += childWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0; // 最高view
        int totalWidth = 0; // 当前行的宽度
        final int childCount = this.getChildCount();
        // 占几行, wrapped as onLayout wraps them
        int lines = childCount > 0 ? 1 : 0;

        // 遍历View
        for (int i = 0; i < childCount; i++) {
            final View childView = this.getChildAt(i);
            // 不限制子View的大小
            childView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            final int childWidth = childView.getMeasuredWidth();
            final int childHeight = childView.getMeasuredHeight();
            if (totalWidth + childWidth >= maxRowWidth) {
                lines++;
                totalWidth = 0;
            }
            totalWidth += childWidth;

            if (childHeight > maxHeight)
                maxHeight = childHeight;
        }
        int width = maxRowWidth;
        // Every line is assumed to be as tall as the tallest child.
        int height = maxHeight * lines;

        this.setMeasuredDimension(this.resolveSize(width, widthMeasureSpec),
                this.resolveSize(height, heightMeasureSpec));
    }
}
