// Stand-in for the FlycoPageIndicator library's RoundCornerIndicaor (the library's own spelling):
// only the members this app calls. Draws one rounded dot per page of a support-library ViewPager,
// the current page's dot filled and the others outlined, and follows the pager's page changes.
package com.flyco.pageindicator.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RoundCornerIndicaor extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float dotSize;
    private final float gap;
    private ViewPager viewPager;
    private int currentItem;

    public RoundCornerIndicaor(Context context) {
        this(context, null);
    }

    public RoundCornerIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // Dot size, gap and colours are fixed here, while the FlycoPageIndicator view reads them
        // from its XML attributes, which this stub ignores.
        dotSize = 6 * dp;
        gap = 8 * dp;
        fillPaint.setColor(0xFF888888);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(0xFF888888);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dp);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentItem = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /** Marks {@code item} as the current page. */
    public void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        int width = (int) Math.ceil(count * dotSize + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float left = (getWidth() - (count * dotSize + Math.max(0, count - 1) * gap)) / 2;
        float top = (getHeight() - dotSize) / 2;
        float inset = strokePaint.getStrokeWidth() / 2;
        for (int i = 0; i < count; i++) {
            float x = left + i * (dotSize + gap);
            if (i == currentItem) {
                rect.set(x, top, x + dotSize, top + dotSize);
                canvas.drawRoundRect(rect, dotSize / 2, dotSize / 2, fillPaint);
            } else {
                rect.set(x + inset, top + inset, x + dotSize - inset, top + dotSize - inset);
                canvas.drawRoundRect(rect, dotSize / 2, dotSize / 2, strokePaint);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentItem = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
