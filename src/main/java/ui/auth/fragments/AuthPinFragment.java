/*
 * Shows a PIN pad with indicator dots and reports the entered PIN, or a request for normal login,
 * to the hosting activity. After a complete PIN the listener detaches itself, so no further
 * completion reaches the activity until resetPinView clears the pad and reattaches the same
 * listener.
 */
package ui.auth.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.betfair.R;

import ui.auth.interfaces.OnSecurityCompletedListener;
import ui.auth.interfaces.OnSecurityFailedListener;

public class AuthPinFragment extends Fragment {
    public static final String TAG ="AuthPinFragment";

    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    /**
     * Kept as a field so resetPinView can reattach the same listener that onComplete removes.
     */
    private PinLockListener mPinLockListener;

    private Button normalLogIn;

    private OnSecurityCompletedListener completedCallback;
    private OnSecurityFailedListener failedCallback;

    public AuthPinFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPinLockListener = new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // The activity gets the PIN first, and only then is the listener removed, so
                // further key presses cannot report a second completion.
                completedCallback.onLoginMethodCompleted("pin", pin);
                mPinLockView.setPinLockListener(null);
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }
        };

        mPinLockView = view.findViewById(R.id.pinLockViewAuth);
        mPinLockView.setPinLockListener(mPinLockListener);

        mIndicatorDots= view.findViewById(R.id.indicator_dots_auth);
        // The dots follow how many digits have been entered.
        mPinLockView.attachIndicatorDots(mIndicatorDots);

        normalLogIn = view.findViewById(R.id.authPinNormalLogIn);
        normalLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing normal login is reported as a failure of the PIN method.
                failedCallback.onLoginMethodFailed("pin");
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both listeners are the host activity, and the cast throws ClassCastException if it does
        // not implement them.
        completedCallback = (OnSecurityCompletedListener) getActivity();
        failedCallback = (OnSecurityFailedListener) getActivity();
    }

    /**
     * Clears the entered digits and restores the listener removed in onComplete. It relies on
     * onViewCreated having set mPinLockView.
     */
    public void resetPinView() {
        mPinLockView.resetPinLockView();
        mPinLockView.setPinLockListener(mPinLockListener);
    }
}
