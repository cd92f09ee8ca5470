// Stand-in for the PatternLockView library's view (com.andrognito.patternlockview.PatternLockView).
// A small stand-in written for this project; it is not the vendor's code.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots on which a pattern is drawn by touch. Finger down starts a new pattern
 * (onStarted), each dot touched for the first time is added (onProgress), lifting the finger
 * ends it (onComplete, when at least one dot was selected). Lines join the selected dots.
 */
public class PatternLockView extends View {

    private static final int SIZE = 3;
    /** Touch radius of a dot, as a fraction of a cell's side. */
    private static final float HIT_RADIUS = 0.4f;
    /** Drawn radius of a dot, as a fraction of a cell's side. */
    private static final float DOT_RADIUS = 0.08f;

    private final List<PatternLockViewListener> mListeners = new ArrayList<PatternLockViewListener>();
    private final List<Dot> mPattern = new ArrayList<Dot>();
    private final boolean[] mSelected = new boolean[SIZE * SIZE];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mDrawing;
    private float mLastX;
    private float mLastY;

    public PatternLockView(Context context) {
        super(context);
        init();
    }

    /**
     * The attrs reach only View; unlike the library's view, which reads its own XML attributes
     * (dot count, colours, sizes), this stub always draws a 3x3 grid in the fixed colours set in
     * init.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mDotPaint.setColor(Color.parseColor("#BDBDBD"));
        mDotPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(Color.WHITE);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3 * density);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes the current pattern and tells the listeners (onCleared).
     */
    public void clearPattern() {
        resetPattern();
        invalidate();
        for (PatternLockViewListener listener : new ArrayList<PatternLockViewListener>(mListeners)) {
            listener.onCleared();
        }
    }

    private void resetPattern() {
        mPattern.clear();
        for (int i = 0; i < mSelected.length; i++) {
            mSelected[i] = false;
        }
        mDrawing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                resetPattern();
                mDrawing = true;
                for (PatternLockViewListener listener : new ArrayList<PatternLockViewListener>(mListeners)) {
                    listener.onStarted();
                }
                touchAt(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        touchAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    touchAt(event.getX(), event.getY());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    touchAt(event.getX(), event.getY());
                    mDrawing = false;
                    if (!mPattern.isEmpty()) {
                        List<Dot> pattern = snapshot();
                        for (PatternLockViewListener listener : new ArrayList<PatternLockViewListener>(mListeners)) {
                            listener.onComplete(pattern);
                        }
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDrawing = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Selects the dot under (x, y), if any and not selected yet.
     */
    private void touchAt(float x, float y) {
        mLastX = x;
        mLastY = y;
        float cell = cellSize();
        if (cell <= 0) {
            return;
        }
        int column = (int) ((x - getPaddingLeft()) / cell);
        int row = (int) ((y - getPaddingTop()) / cell);
        if (x < getPaddingLeft() || y < getPaddingTop() || column >= SIZE || row >= SIZE) {
            return;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        float radius = cell * HIT_RADIUS;
        if (dx * dx + dy * dy > radius * radius) {
            return;
        }
        // Only the dot under the finger is added. The library's view also adds a skipped dot lying
        // between the last dot and this one (1 when going from 0 to 2); this stub never fills such
        // a gap.
        Dot dot = new Dot(row, column);
        if (mSelected[dot.getId()]) {
            return;
        }
        mSelected[dot.getId()] = true;
        mPattern.add(dot);
        List<Dot> progress = snapshot();
        for (PatternLockViewListener listener : new ArrayList<PatternLockViewListener>(mListeners)) {
            listener.onProgress(progress);
        }
    }

    private List<Dot> snapshot() {
        return Collections.unmodifiableList(new ArrayList<Dot>(mPattern));
    }

    private float cellSize() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(width, height) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        if (cell <= 0) {
            return;
        }
        for (int i = 1; i < mPattern.size(); i++) {
            Dot from = mPattern.get(i - 1);
            Dot to = mPattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
                    centerX(to.getColumn()), centerY(to.getRow()), mLinePaint);
        }
        if (mDrawing && !mPattern.isEmpty()) {
            Dot last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mLastX, mLastY, mLinePaint);
        }
        float radius = cell * DOT_RADIUS;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean selected = mSelected[row * SIZE + column];
                canvas.drawCircle(centerX(column), centerY(row),
                        selected ? radius * 1.5f : radius, selected ? mSelectedPaint : mDotPaint);
            }
        }
    }

    /**
     * One dot of the grid; its id is row * 3 + column (0 top left, 8 bottom right).
     */
    public static class Dot {

        private final int mRow;
        private final int mColumn;

        Dot(int row, int column) {
            if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
                throw new IllegalArgumentException("row and column must be in 0.." + (SIZE - 1));
            }
            mRow = row;
            mColumn = column;
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        public int getId() {
            return mRow * SIZE + mColumn;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Dot && ((Dot) other).getId() == getId();
        }

        @Override
        public int hashCode() {
            return getId();
        }

        @Override
        public String toString() {
            return "(Row = " + mRow + ", Col = " + mColumn + ")";
        }
    }
}
