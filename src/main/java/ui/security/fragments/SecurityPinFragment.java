/*
 * Collects a PIN twice on a PinLockView and reports it to the host activity only when both entries
 * match. onViewCreated builds two listeners and attaches the first one. When the first entry
 * completes, that listener stores the PIN in mPIN, resets the view and swaps in the confirm
 * listener. The confirm listener compares each later entry with mPIN: a match calls the activity
 * callback, and a mismatch shows a message and resets. onAttach must have run first, since it
 * supplies that callback.
 */
package ui.security.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.betfair.R;

import java.util.Objects;

import ui.security.interfaces.OnSecurityConfirmedListener;

public class SecurityPinFragment extends Fragment {

    public static final String TAG = "PINLOCKVIEW";

    private String mPIN;
    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    private TextView mPinLockTextView;
    private PinLockListener mPinLockListener;
    private PinLockListener mPinLockConfirmListener;
    private OnSecurityConfirmedListener mCallback;
    private RelativeLayout parentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_security_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both listeners are created before the view is wired, because the first listener is
        // attached below and later swaps in the confirm listener by reading its field.
        initPinListener();
        initConfirmPinListener();

        mPinLockView = view.findViewById(R.id.pinLockViewSecurity);
        mIndicatorDots = view.findViewById(R.id.pinLockIndicatorDotsSecurity);
        mPinLockTextView = view.findViewById(R.id.pinLockTextViewSecurity);

        mPinLockView.setPinLockListener(mPinLockListener);

        mPinLockView.attachIndicatorDots(mIndicatorDots);
    }

    /**
     * Setup Confirm Pin Listener
     */
    private void initConfirmPinListener() {
        mPinLockConfirmListener = new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // Objects.equals also tolerates a null mPIN, returning false instead of throwing.
                if (Objects.equals(mPIN, pin)) {
                    Log.w(TAG, "PIN EQUALS");
                    mCallback.onLoginMethodConfirmed("pin", pin);
                } else {
                    Log.w(TAG, "PIN NOT EQUAL");
                    mPinLockTextView.setText(R.string.msg_pin_does_not_match);
                    // The confirm listener stays attached after a mismatch, so each retry is
                    // compared with the same first PIN rather than starting the setup over.
                    mPinLockView.resetPinLockView();
                }
            }

            @Override
            public void onEmpty() {
                // empty
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                // empty
            }
        };
    }

    /**
     * Setup Pin Listener
     */
    private void initPinListener() {
        mPinLockListener = new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                Log.w(TAG, "PIN Complete");
                // This first entry becomes the reference that every confirmation attempt is
                // checked against.
                mPIN = pin;
                // Add confirm pin text
                mPinLockTextView.setText(R.string.msg_enter_pin_confirm);
                // reset pinLock
                mPinLockView.resetPinLockView();
                // From here on, completed entries go to the confirm listener rather than back to
                // this one.
                mPinLockView.setPinLockListener(mPinLockConfirmListener);
            }

            @Override
            public void onEmpty() {
                Log.w(TAG, "PIN Empty");
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                // empty
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnSecurityConfirmedListener; otherwise this cast throws
        // ClassCastException as soon as the fragment attaches.
        mCallback = (OnSecurityConfirmedListener) getActivity();
    }

}
