/*
 * Runs a quick login. It picks the enabled method from the "SSOID" preferences and shows that
 * method's fragment. When the fragment reports a value, the activity looks up that method's stored
 * UDI, hashes the value with SHA-256 and hands both to AuthReceiver. The outcome comes back as a
 * local broadcast to the LoginReceiver registered in onCreate and unregistered in onDestroy. On
 * success the screen closes, an invalid PIN resets the input, and a deleted or expired PIN clears
 * the stored option. Giving up the method sets the policy bypass flag and asks for the bypass URL.
 */
package ui.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.betfair.R;

import data.security.SecureDataset;

import injection.components.ApplicationComponent;

import receivers.AuthReceiver;

import ui.GameWrapperApplication;
import ui.auth.fragments.AuthFingerprintFragment;
import ui.auth.fragments.AuthPatternFragment;
import ui.auth.fragments.AuthPinFragment;
import ui.auth.interfaces.OnSecurityCompletedListener;
import ui.auth.interfaces.OnSecurityFailedListener;
import ui.auth.receivers.LoginReceiver;

import util.ComponentOpener;
import util.PreferenceUtils;
import util.Utils;

/**
 * Quick login screen: shows the fingerprint, PIN or pattern fragment of the enabled method,
 * hands the entered value to the web view (through AuthReceiver) and reacts to the outcome
 * reported through LoginReceiver.
 */
public class AuthActivity extends AppCompatActivity implements OnSecurityCompletedListener,
        OnSecurityFailedListener, LoginReceiver.LoginCallback {

    /**
     * Same preferences file that SetupActivity writes its "pinLogin" and "fingerprintLogin" flags
     * into.
     */
    private static final String SSOID_PREFS = "SSOID";

    private ApplicationComponent mComponent;
    private PreferenceUtils mPreferenceUtils;
    private LoginReceiver mLoginReceiver;

    public static void start(Context context) {
        Intent intent = new Intent(context, AuthActivity.class);
        ComponentOpener.start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        mComponent = GameWrapperApplication.getApplicationComponent();
        mPreferenceUtils = mComponent.providePreferenceUtils();

        mLoginReceiver = new LoginReceiver(this);
        LoginReceiver.register(this, mLoginReceiver);

        // On recreation the fragment manager restores the shown fragment itself; adding another
        // would put a second one in the container.
        if (savedInstanceState == null) {
            showEnabledMethod();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginReceiver.unregister(this, mLoginReceiver);
    }

    /**
     * Fingerprint wins over PIN, PIN over pattern.
     */
    private void showEnabledMethod() {
        SharedPreferences prefs = getSharedPreferences(SSOID_PREFS, Context.MODE_PRIVATE);
        Fragment fragment;
        String tag;
        // The pattern fragment is shown whenever neither the fingerprint flag nor the PIN flag is
        // set; no pattern flag is read.
        if (prefs.getBoolean("fingerprintLogin", false)) {
            fragment = new AuthFingerprintFragment();
            tag = AuthFingerprintFragment.TAG;
        } else if (prefs.getBoolean("pinLogin", false)) {
            fragment = new AuthPinFragment();
            tag = AuthPinFragment.TAG;
        } else {
            fragment = new AuthPatternFragment();
            tag = AuthPatternFragment.TAG;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment, tag)
                .commit();
    }

    @Override
    public void onLoginMethodCompleted(String method, String value) {
        // A missing entry yields an empty UDI. For a fingerprint the value is the stored PIN, so
        // its hash is computed exactly as for a typed PIN.
        String udi = mComponent.provideSecureDataset().getString(udiAliasFor(method), "");
        AuthReceiver.tryLoginWith(this, udi, Utils.sha256Hex(value));
    }

    @Override
    public void onLoginMethodFailed(String method) {
        // Marks the quick login as bypassed in preferences, then asks AuthReceiver for the bypass
        // URL and closes this screen, whatever the method was.
        mPreferenceUtils.storePolicyBypass(true);
        AuthReceiver.tryBypassUrl(this);
        finish();
    }

    /**
     * "fingerprint" and "pattern" map to their own aliases; any other string, including "pin" or
     * null, maps to the PIN alias.
     */
    private static String udiAliasFor(String method) {
        if ("fingerprint".equals(method)) {
            return SecureDataset.FINGERPRINT_UDI_ALIAS;
        }
        if ("pattern".equals(method)) {
            return SecureDataset.PATTERN_UDI_ALIAS;
        }
        return SecureDataset.PIN_UDI_ALIAS;
    }

    @Override
    public void onLoginSuccess() {
        finish();
    }

    @Override
    public void onInvalidPin() {
        // Shows the counter already stored in preferences; this screen does not change it.
        Toast.makeText(this,
                getString(R.string.invalid_login_attempts_left, mPreferenceUtils.getInvalidLoginCounter()),
                Toast.LENGTH_LONG).show();

        // Whichever of the PIN or pattern fragments is present is cleared for another try; with
        // the fingerprint fragment only the toast appears.
        Fragment pinFragment = getSupportFragmentManager().findFragmentByTag(AuthPinFragment.TAG);
        if (pinFragment != null) {
            ((AuthPinFragment) pinFragment).resetPinView();
        }
        Fragment patternFragment = getSupportFragmentManager().findFragmentByTag(AuthPatternFragment.TAG);
        if (patternFragment != null) {
            ((AuthPatternFragment) patternFragment).resetPatternLockView();
        }
    }

    @Override
    public void onDeletePin() {
        // A deleted PIN and an expired PIN are handled alike: the stored quick login option is
        // dropped and the screen closes.
        mPreferenceUtils.clearAuthOption();
        finish();
    }

    @Override
    public void onExpiredPin() {
        mPreferenceUtils.clearAuthOption();
        finish();
    }
}
