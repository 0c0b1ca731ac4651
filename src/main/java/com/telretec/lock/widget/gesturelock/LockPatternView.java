/*
 * Turns touch input into an ordered list of grid cells and draws it. onTouchEvent passes every
 * touch point to addHit, which uses hitCell to find a circle under the finger and adds that cell
 * to both the pattern list and the selected grid. onDraw reads those two, plus inProgress and the
 * last touch point. Down, cancel and the delayed runnable all reset this state through
 * clearPattern. setPattern changes only the colours, so a finished pattern can be shown as an
 * error without being lost.
 */
package com.telretec.lock.widget.gesturelock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture grid. A drag that touches cells builds a pattern: touching the first cell calls
 * onPatternStart, lifting the finger calls onPatternComplete with the cells in the order touched,
 * each cell at most once. The drawn pattern stays until the next drag, or until the runnable
 * posted by postClearPatternRunnable clears it. setPattern picks the colours it is shown in.
 */
public class LockPatternView extends View {

    private static final int SIZE = 3;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int COLOR_SELECTED = 0xFF0076FF;
    private static final int COLOR_ERROR = 0xFFF4333C;

    public enum DisplayMode {
        DEFAULT,
        ERROR
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    /**
     * One grid cell. There is a single instance per position, so cells compare by identity and
     * lists of cells compare with equals. Index runs row by row: 0 1 2 / 3 4 5 / 6 7 8.
     */
    public static final class Cell {
        /**
         * Filled once by the static block. The constructor is private, so of only ever hands out
         * these shared instances.
         */
        private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

        static {
            for (int row = 0; row < SIZE; row++) {
                for (int column = 0; column < SIZE; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column are not checked, so values outside 0 to 2 throw
         * ArrayIndexOutOfBoundsException.
         */
        static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getIndex() {
            return row * SIZE + column;
        }
    }

    /**
     * Holds cells in touch order. pattern and selected always hold the same cells, and the grid
     * gives a constant-time check for duplicates.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    /**
     * True from the first hit until the finger lifts. While it is true, onDraw extends the line to
     * the last touch point.
     */
    private boolean inProgress;
    private float touchX;
    private float touchY;

    private OnPatternListener onPatternListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * Kept as one field so that removeCallbacks can find and cancel the exact instance that was
     * posted.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockPatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.onPatternListener = listener;
    }

    /**
     * Shows the current pattern in the colours of this mode; the pattern itself is kept.
     */
    public void setPattern(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * Clears the pattern after delayMillis, e.g. so a wrong pattern stays red for a moment.
     */
    public void postClearPatternRunnable(long delayMillis) {
        // Any pending clear is cancelled first, so only the latest delay counts. For example, two
        // calls with 1000 ms clear once, 1000 ms after the second call.
        removeCallbacks(clearPatternRunnable);
        postDelayed(clearPatternRunnable, delayMillis);
    }

    public void removePostClearPatternRunnable() {
        removeCallbacks(clearPatternRunnable);
    }

    private void clearPattern() {
        pattern.clear();
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                selected[row][column] = false;
            }
        }
        // Resetting the mode means the next pattern starts in the normal colours, even after an
        // error.
        displayMode = DisplayMode.DEFAULT;
        inProgress = false;
        invalidate();
    }

    /**
     * Keeps the grid square: the smaller side wins, or the width when the height is unbounded.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a width of 900 and a height of 1200 give a 900 px square.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * Circle radius, also the touch radius: a third of the cell, e.g. 30 px in a 90 px cell.
     */
    private float radius() {
        return Math.min(cellWidth(), cellHeight()) / 3f;
    }

    /**
     * Cells are checked row by row, and the first circle containing the point wins. Because the
     * radius is a third of a cell, the circles never overlap, so at most one can match.
     */
    private Cell hitCell(float x, float y) {
        float r = radius();
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                // Squared distances avoid a square root. With a radius of 30, a point 20 px right
                // and 20 px below a centre gives 800 ≤ 900, so it hits.
                if (dx * dx + dy * dy <= r * r) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    /**
     * Adds the cell under (x, y) if it is not in the pattern yet; the first one starts the pattern.
     */
    private void addHit(float x, float y) {
        Cell cell = hitCell(x, y);
        // Skipping cells already selected keeps each cell in the pattern at most once, even when
        // the finger passes back over it.
        if (cell == null || selected[cell.getRow()][cell.getColumn()]) {
            return;
        }
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        // Only the first cell added starts a pattern. A drag that begins between circles therefore
        // starts it when it first reaches one.
        if (pattern.size() == 1) {
            inProgress = true;
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, so a disabled view consumes nothing and neither builds nor clears a
        // pattern.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new drag discards the previous pattern and any error colours before the first
                // hit is checked.
                clearPattern();
                addHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched into one move event are checked too, so a fast drag still
                // touches the cells it passes.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // The lift point is checked too, so a cell reached only by the final event is
                // still included.
                addHit(event.getX(), event.getY());
                // A drag that touched no cell reports nothing and leaves no pattern.
                if (!pattern.isEmpty()) {
                    inProgress = false;
                    if (onPatternListener != null) {
                        // A copy is passed, so later clears do not empty the listener's list.
                        onPatternListener.onPatternComplete(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        // Recorded for every action so that the trailing line in onDraw ends at the finger.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        // ERROR recolours both the line and the filled circles. Untouched circles always keep the
        // normal colour.
        int patternColor = displayMode == DisplayMode.ERROR ? COLOR_ERROR : COLOR_SELECTED;

        // The line is drawn before the circles, so the filled circles cover its ends at each
        // centre.
        if (!pattern.isEmpty()) {
            path.reset();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
                } else {
                    path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
                }
            }
            // While drawing, the line follows the finger from the last cell.
            if (inProgress) {
                path.lineTo(touchX, touchY);
            }
            paint.setStyle(Paint.Style.STROKE);
            // For example, a radius of 30 gives a 5 px line.
            paint.setStrokeWidth(r / 6f);
            paint.setColor(patternColor);
            canvas.drawPath(path, paint);
        }

        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                if (selected[row][column]) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(patternColor);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    // Only the outlines use this stroke width; for example, a radius of 30 gives 3
                    // px.
                    paint.setStrokeWidth(r / 10f);
                    paint.setColor(COLOR_NORMAL);
                }
                canvas.drawCircle(centerX(column), centerY(row), r, paint);
            }
        }
    }
}
