/*
 * Draws a 3x3 grid of dots that mirrors a pattern from LockPatternView. setIndicator maps each
 * Cell's row-major index into a flat boolean array, and onDraw paints each dot filled or outlined
 * from that array. Both public methods reset the array and then invalidate, so a redraw reflects
 * only the latest call.
 */
package com.telretec.lock.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Small 3x3 preview of a gesture: the cells of the last setIndicator pattern are filled, the
 * others outlined. setDefaultIndicator empties it.
 */
public class LockPatternIndicator extends View {

    private static final int SIZE = 3;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int COLOR_SELECTED = 0xFF0076FF;

    /**
     * Indexed by Cell.getIndex from 0 to 8. Index i lies in column i % 3 and row i / 3.
     */
    private final boolean[] selected = new boolean[SIZE * SIZE];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context) {
        super(context);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order is not kept, and a cell listed twice just sets the same flag again.
     */
    public void setIndicator(List<LockPatternView.Cell> pattern) {
        clearSelected();
        for (LockPatternView.Cell cell : pattern) {
            selected[cell.getIndex()] = true;
        }
        invalidate();
    }

    public void setDefaultIndicator() {
        clearSelected();
        invalidate();
    }

    private void clearSelected() {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
        // Dots take half a cell, e.g. 5 px radius in a 20 px cell.
        float r = Math.min(cellWidth, cellHeight) / 4f;
        // The outline scales with the dot but is never thinner than 1 px. For example, a 5 px
        // radius gives a 1.25 px outline.
        paint.setStrokeWidth(Math.max(1f, r / 4f));
        for (int i = 0; i < selected.length; i++) {
            // For example, index 5 is column 2, row 1, so its centre lies 2.5 cell widths and 1.5
            // cell heights in from the padding.
            float cx = getPaddingLeft() + cellWidth * (i % SIZE + 0.5f);
            float cy = getPaddingTop() + cellHeight * (i / SIZE + 0.5f);
            paint.setStyle(selected[i] ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(selected[i] ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
