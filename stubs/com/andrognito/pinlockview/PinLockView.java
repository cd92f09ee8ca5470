// Stand-in for the PinLockView library's keypad (com.andrognito.pinlockview.PinLockView).
// A small stand-in written for this project; it is not the vendor's code.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.Space;

/**
 * A keypad of the digits 1-9 and 0 and a delete key ("⌫", content description "delete").
 * Digits are appended up to {@value #PIN_LENGTH}; every change calls
 * {@link PinLockListener#onPinChange}, the full length calls {@link PinLockListener#onComplete},
 * and deleting the last digit calls {@link PinLockListener#onEmpty}.
 */
public class PinLockView extends GridLayout {

    static final int PIN_LENGTH = 4;

    private static final String DELETE_TEXT = "\u232B";
    private static final String DELETE_DESCRIPTION = "delete";

    private final StringBuilder mPin = new StringBuilder();
    private PinLockListener mPinLockListener;
    private IndicatorDots mIndicatorDots;

    public PinLockView(Context context) {
        super(context);
        init();
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setColumnCount(3);
        for (int digit = 1; digit <= 9; digit++) {
            addDigitButton(digit);
        }
        addView(new Space(getContext()));
        addDigitButton(0);

        Button delete = new Button(getContext());
        delete.setText(DELETE_TEXT);
        delete.setContentDescription(DELETE_DESCRIPTION);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDigit();
            }
        });
        addView(delete);
    }

    private void addDigitButton(final int digit) {
        Button button = new Button(getContext());
        button.setText(String.valueOf(digit));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(digit);
            }
        });
        addView(button);
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        mPinLockListener = pinLockListener;
    }

    /**
     * Makes {@code indicatorDots} show the current PIN length from now on.
     */
    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        mIndicatorDots = indicatorDots;
        updateDots();
    }

    /**
     * Clears the typed digits and empties the dots; no listener is called.
     */
    public void resetPinLockView() {
        mPin.setLength(0);
        updateDots();
    }

    private void appendDigit(int digit) {
        if (mPin.length() >= PIN_LENGTH) {
            return;
        }
        mPin.append(digit);
        updateDots();
        String pin = mPin.toString();
        PinLockListener listener = mPinLockListener;
        if (listener != null) {
            listener.onPinChange(pin.length(), pin);
        }
        if (pin.length() == PIN_LENGTH) {
            // Read again: onPinChange may have replaced the listener.
            listener = mPinLockListener;
            if (listener != null) {
                listener.onComplete(pin);
            }
        }
    }

    private void deleteDigit() {
        if (mPin.length() == 0) {
            return;
        }
        mPin.deleteCharAt(mPin.length() - 1);
        updateDots();
        String pin = mPin.toString();
        PinLockListener listener = mPinLockListener;
        if (listener != null) {
            listener.onPinChange(pin.length(), pin);
        }
        if (pin.isEmpty()) {
            listener = mPinLockListener;
            if (listener != null) {
                listener.onEmpty();
            }
        }
    }

    private void updateDots() {
        if (mIndicatorDots != null) {
            mIndicatorDots.updateDot(mPin.length());
        }
    }
}
