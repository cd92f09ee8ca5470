/*
 * Shows a pattern-lock grid and reports the drawn pattern, or a request for normal login, to the
 * hosting activity through the two listeners cast in onAttach. Each completed pattern is turned
 * into a string and passed on under the method name "pattern". resetPatternLockView clears the
 * grid for another attempt.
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
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.betfair.R;

import java.util.List;

import ui.auth.interfaces.OnSecurityCompletedListener;
import ui.auth.interfaces.OnSecurityFailedListener;

public class AuthPatternFragment extends Fragment {
    public static final String TAG = "AuthPatternFragment";

    /**
     * Assigned in onViewCreated, so resetPatternLockView works only after the view has been
     * created.
     */
    private PatternLockView mPatternLockView;
    private PatternLockViewListener mPatternLockViewListener;
    private TextView mPatternLockTextView;

    private Button normalLogin;

    private OnSecurityCompletedListener completedCallback;
    private OnSecurityFailedListener failedCallback;

    public AuthPatternFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_pattern, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPatternLockViewListener = new PatternLockViewListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // No length or content check happens here, so every completed pattern is reported.
                // patternToString needs the view because it encodes dots by their place in this
                // grid.
                completedCallback.onLoginMethodCompleted("pattern", PatternLockUtils.patternToString(mPatternLockView,
                        pattern));
            }

            @Override
            public void onCleared() {
            }
        };

        mPatternLockView = view.findViewById(R.id.patternLockViewAuth);
        // The listener is registered only after the view is found, so no events arrive before the
        // completion callback is ready.
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);

        normalLogin = view.findViewById(R.id.authPatternNormalLogIn);
        normalLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing normal login is reported as a failure of the pattern method.
                failedCallback.onLoginMethodFailed("pattern");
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

    public void resetPatternLockView(){
        // Clears the drawn dots. The listener stays attached, so the next pattern is reported as
        // well.
        mPatternLockView.clearPattern();
    }
}
