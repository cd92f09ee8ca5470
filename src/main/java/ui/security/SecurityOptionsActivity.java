package ui.security;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.betfair.R;

import ui.auth.SetupActivity;
import ui.security.fragments.SecuritySuccessFragment;

import util.ComponentOpener;

/**
 * Security options: the quick login methods of SetupActivity shown as switches with their
 * current state. Switching one on runs the SetupActivity flow; switching it off clears that
 * option.
 */
public class SecurityOptionsActivity extends SetupActivity {

    /**
     * The offered methods come from the stored user state's jurisdiction (SetupActivity's default
     * when no LoginMethods is passed).
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SecurityOptionsActivity.class);
        ComponentOpener.start(context, intent);
    }

    @Override
    protected int getScreenTitle() {
        return R.string.security_options_title;
    }

    @Override
    protected View createMethodView(final String method) {
        SwitchCompat methodSwitch = new SwitchCompat(this);
        methodSwitch.setText(getMethodLabel(method));
        methodSwitch.setChecked(isEnabled(method));
        methodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startSetup(method);
                } else {
                    turnOff(method);
                }
            }
        });
        return methodSwitch;
    }

    private void turnOff(String method) {
        getSharedPreferences(SSOID_PREFS, Context.MODE_PRIVATE)
                .edit()
                .remove(method + "Login")
                .commit();
        showFragment(SecuritySuccessFragment.newInstance(method + "Login", true), null);
    }

    private boolean isEnabled(String method) {
        return getSharedPreferences(SSOID_PREFS, Context.MODE_PRIVATE)
                .getBoolean(method + "Login", false);
    }
}
