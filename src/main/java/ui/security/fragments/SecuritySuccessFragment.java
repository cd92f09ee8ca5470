/*
 * Builds, entirely in code, a confirmation screen for a login method that was activated or turned
 * off. A newInstance factory stores the method name, and optionally a turn-off flag, in the
 * fragment arguments. onCreateView only creates an empty vertical LinearLayout with margins.
 * initializeView fills that layout with two TextViews and an OK button, so it has to run after
 * onCreateView has set parentLayout. A click on the button forwards to the host activity through
 * OnOKPressedListener.
 */
package ui.security.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.betfair.R;

import mvp.fragment.BaseFragment;

import ui.security.interfaces.OnOKPressedListener;

import util.Utils;

public class SecuritySuccessFragment extends BaseFragment {
    private LinearLayout parentLayout;
    private Button mButton;
    /**
     * Margin in pixels derived from 30dp; it is set in onCreateView and read by initParentLayout.
     */
    int margin;

    private static final String EXTRA_METHOD_TURN_OFF = "methodTurnOff";
    private OnOKPressedListener mCallback;

    /**
     * Without the turn-off flag the arguments lack that key, so initializeView shows the activated
     * texts.
     */
    public static SecuritySuccessFragment newInstance(String loginMethod) {
        Bundle args = new Bundle();
        args.putString("loginMethod", loginMethod);
        SecuritySuccessFragment fragment = new SecuritySuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing true selects the turned-off texts and hides the second line; false behaves like the
     * one-argument factory.
     */
    public static SecuritySuccessFragment newInstance(String loginMethod, boolean methodTurnOff) {
        Bundle args = new Bundle();
        args.putString("loginMethod", loginMethod);
        args.putBoolean(EXTRA_METHOD_TURN_OFF, methodTurnOff);
        SecuritySuccessFragment fragment = new SecuritySuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The margin is converted before initParentLayout runs, because that method reads it into
        // the root layout's margins.
        margin = (int) Utils.convertDpToPixel(30.0F, getActivity());
        initParentLayout();
        return parentLayout;
    }

    private void initParentLayout() {
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // These are layout params for the root, so the container the fragment is placed in decides
        // whether the margins take effect.
        parentParams.setMargins(margin, margin, margin, margin);

        parentLayout = new LinearLayout(getActivity());
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setLayoutParams(parentParams);
    }

    @Override
    public void initializeView() {
        Bundle arguments = getArguments();
        Resources res = getResources();

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams bParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView securitySuccessActivated = new TextView(getActivity());
        TextView securitySuccessLogin = new TextView(getActivity());

        // With no arguments or no method key, both TextViews stay empty but are still added, along
        // with the button.
        if (arguments != null && arguments.containsKey("loginMethod")) {

            // The "" default matches no case, and neither does any other name outside the three
            // below, so such values leave both texts blank.
            switch (arguments.getString("loginMethod", "")) {
                case "pinLogin":
                    // getBoolean defaults to false, so the flag counts only when present and true;
                    // for example, newInstance("patternLogin", true) takes the turned-off branch
                    // with "pattern" as the format argument.
                    if (arguments.containsKey(EXTRA_METHOD_TURN_OFF) && arguments.getBoolean(EXTRA_METHOD_TURN_OFF)) {
                        // The string resource is used as a format pattern, with the method's label
                        // filled in as its argument.
                        securitySuccessActivated.setText(String.format(res.getString(R.string.your_mobile_pin_has_been_turned_off), "PIN"));
                        // GONE rather than INVISIBLE, so the hidden line takes no space and the
                        // button moves up.
                        securitySuccessLogin.setVisibility(View.GONE);
                    } else {
                        securitySuccessActivated.setText(String.format(res.getString(R.string.your_mobile_pin_has_been_activated), "PIN"));
                        securitySuccessLogin.setText(String.format(res.getString(R.string.you_can_now_use_the_code_to_log_in_on_this_device), "PIN"));
                    }
                    break;
                case "patternLogin":
                    if (arguments.containsKey(EXTRA_METHOD_TURN_OFF) && arguments.getBoolean(EXTRA_METHOD_TURN_OFF)) {
                        securitySuccessActivated.setText(String.format(res.getString(R.string.your_mobile_pin_has_been_turned_off), "pattern"));
                        securitySuccessLogin.setVisibility(View.GONE);
                    } else {
                        securitySuccessActivated.setText(String.format(res.getString(R.string.your_mobile_pin_has_been_activated), "pattern"));
                        securitySuccessLogin.setText(String.format(res.getString(R.string.you_can_now_use_the_code_to_log_in_on_this_device), "pattern"));
                    }
                    break;
                case "fingerprintLogin":
                    if (arguments.containsKey(EXTRA_METHOD_TURN_OFF) && arguments.getBoolean(EXTRA_METHOD_TURN_OFF)) {
                        securitySuccessActivated.setText(String.format(res.getString(R.string.your_mobile_pin_has_been_turned_off), "fingerprint"));
                        securitySuccessLogin.setVisibility(View.GONE);
                    } else {
                        securitySuccessActivated.setText(String.format(res.getString(R.string.your_mobile_pin_has_been_activated), "fingerprint"));
                        securitySuccessLogin.setText(String.format(res.getString(R.string.you_can_now_use_the_code_to_log_in_on_this_device), "fingerprint"));
                    }
                    break;
            }
        }

        // The first text is centred as a block inside the vertical layout; the second spans the
        // full width and centres its own text instead.
        tvParams.gravity = Gravity.CENTER_HORIZONTAL;
        securitySuccessLogin.setGravity(Gravity.CENTER);
        securitySuccessActivated.setLayoutParams(tvParams);
        securitySuccessLogin.setLayoutParams(params);

        mButton = new Button(getActivity());
        // The top margin separates the button from the texts above it.
        bParams.topMargin = _30dp;
        mButton.setText(getResources().getString(R.string.ok));
        mButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.try_again_button));
        mButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.button_text_color));
        mButton.setLayoutParams(bParams);
        bParams.gravity = Gravity.CENTER;
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is cast only at click time, so a host that lacks
                // OnOKPressedListener fails with ClassCastException on the first click, not when
                // the fragment is created.
                mCallback = (OnOKPressedListener) getActivity();
                mCallback.onOKPressed();
            }
        });

        // Order of addView fixes the vertical order: status line, usage line, then the button.
        parentLayout.addView(securitySuccessActivated);
        parentLayout.addView(securitySuccessLogin);
        parentLayout.addView(mButton);
    }
}
