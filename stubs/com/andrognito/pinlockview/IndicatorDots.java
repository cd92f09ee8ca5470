// Stand-in for the PinLockView library's indicator (com.andrognito.pinlockview.IndicatorDots).
// A small stand-in written for this project; it is not the vendor's code.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of one dot per PIN digit; {@link PinLockView} fills as many as digits were typed.
 * A filled dot is drawn solid and marked selected, an empty one is an outline.
 */
public class IndicatorDots extends LinearLayout {

    static final int DOT_COUNT = PinLockView.PIN_LENGTH;

    private static final int FILLED_COLOR = Color.parseColor("#FFFFFF");
    private static final int EMPTY_COLOR = Color.TRANSPARENT;
    private static final int STROKE_COLOR = Color.parseColor("#BDBDBD");

    private int mFilledCount;

    public IndicatorDots(Context context) {
        super(context);
        init();
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(14 * density);
        int margin = Math.round(6 * density);
        for (int i = 0; i < DOT_COUNT; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            dot.setLayoutParams(params);
            addView(dot);
        }
        updateDot(0);
    }

    /**
     * Fills the first {@code length} dots and empties the rest.
     */
    void updateDot(int length) {
        mFilledCount = Math.max(0, Math.min(length, DOT_COUNT));
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            boolean filled = i < mFilledCount;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(filled ? FILLED_COLOR : EMPTY_COLOR);
            shape.setStroke(Math.max(1, Math.round(density)), filled ? FILLED_COLOR : STROKE_COLOR);
            View dot = getChildAt(i);
            dot.setBackground(shape);
            dot.setSelected(filled);
        }
    }
}
