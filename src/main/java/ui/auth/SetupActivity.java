/*
 * Sets up a quick login method. It shows one button per offered method, and a tap records the
 * method and opens SecurityPinFragment. When the PIN is confirmed, a random UDI, the SHA-256 hash
 * of the PIN and the session token are posted to "pinregistration". Only a successful HTTP answer
 * leads to onRegistered, which stores the UDI (and, for fingerprint, the PIN) in the secure
 * dataset, flags the method in the "SSOID" preferences with the jurisdiction, and shows the
 * success fragment. The title, method view, label and setup start are protected so a subclass can
 * change them.
 */
package ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.betfair.R;

import data.objects.LoginObject;
import data.security.SecureDataset;

import domain.jurisdiction.JurisdictionIdentifier;

import injection.components.ApplicationComponent;

import java.util.HashMap;
import java.util.UUID;

import okhttp3.Response;

import ui.GameWrapperApplication;
import ui.auth.domain.LoginMethods;
import ui.security.fragments.SecurityPinFragment;
import ui.security.fragments.SecuritySuccessFragment;
import ui.security.interfaces.OnOKPressedListener;
import ui.security.interfaces.OnSecurityConfirmedListener;

import util.ComponentOpener;
import util.FingerprintUtils;
import util.Log;
import util.PreferenceUtils;
import util.UrlUtils;
import util.Utils;
import util.network.ApiCallback;

/**
 * Quick login setup: lists the offered methods (PIN, and fingerprint when the device has a
 * sensor), asks for a new PIN with SecurityPinFragment, registers it with the identity server
 * ("pinregistration") and, on success, stores the method locally and shows
 * SecuritySuccessFragment.
 */
public class SetupActivity extends AppCompatActivity implements OnSecurityConfirmedListener,
        OnOKPressedListener {

    /**
     * Method ids also form preference keys: METHOD_PIN gives "pinLogin" and METHOD_FINGERPRINT
     * gives "fingerprintLogin", the flags that AuthActivity reads.
     */
    public static final String METHOD_PIN = "pin";
    public static final String METHOD_FINGERPRINT = "fingerprint";

    protected static final String SSOID_PREFS = "SSOID";
    private static final String EXTRA_LOGIN_METHODS = "loginMethods";
    private static final String TAG = "SetupActivity";

    protected ApplicationComponent mComponent;
    protected PreferenceUtils mPreferenceUtils;
    private JurisdictionIdentifier mIdentifier;
    private LoginMethods mLoginMethods;
    private LinearLayout mMethodsContainer;
    /**
     * The method being set up; SecurityPinFragment always reports "pin", so this says what the
     * confirmed PIN is for.
     */
    private String mMethod;

    public static void start(Context context, LoginMethods loginMethods) {
        Intent intent = new Intent(context, SetupActivity.class);
        intent.putExtra(EXTRA_LOGIN_METHODS, loginMethods);
        ComponentOpener.start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        setTitle(getScreenTitle());
        ((TextView) findViewById(R.id.security_title)).setText(getScreenTitle());

        mComponent = GameWrapperApplication.getApplicationComponent();
        mPreferenceUtils = mComponent.providePreferenceUtils();
        // This identifier supplies the API base URL, the login object's builder input and the
        // jurisdiction saved after registration.
        mIdentifier = mComponent.provideIdentifier(mComponent.provideCookieUtils(null));

        mLoginMethods = getIntent().getParcelableExtra(EXTRA_LOGIN_METHODS);
        // Without the extra, the methods are worked out on the spot through the verifier for this
        // identifier.
        if (mLoginMethods == null) {
            mLoginMethods = LoginMethods.createInstance(mComponent.provideVerifier(mIdentifier));
        }

        mMethodsContainer = findViewById(R.id.methods_container);
        if (mLoginMethods.isPinVisible()) {
            addMethodView(METHOD_PIN);
        }
        // Fingerprint is offered only when the methods allow it and the device has fingerprint
        // hardware; PIN needs only the methods' flag.
        if (mLoginMethods.isFingerprintVisible() && FingerprintUtils.checkFingerprintHardware(this)) {
            addMethodView(METHOD_FINGERPRINT);
        }
    }

    protected int getScreenTitle() {
        return R.string.setup_title;
    }

    private void addMethodView(String method) {
        View view = createMethodView(method);
        // Full width, so each option spans the container; options stack in the order added, with
        // PIN first and then fingerprint.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMethodsContainer.addView(view);
    }

    /**
     * The view offering one method in the methods container: here a button that starts its
     * setup.
     */
    protected View createMethodView(final String method) {
        Button button = new Button(this);
        button.setText(getMethodLabel(method));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSetup(method);
            }
        });
        return button;
    }

    protected int getMethodLabel(String method) {
        return METHOD_FINGERPRINT.equals(method) ? R.string.setup_fingerprint : R.string.setup_pin;
    }

    /**
     * Remembers the method and asks for a new PIN.
     */
    protected void startSetup(String method) {
        mMethod = method;
        // Fingerprint setup also goes through a PIN, because that PIN is what gets hashed later
        // when a fingerprint is recognised.
        showFragment(new SecurityPinFragment(), SecurityPinFragment.TAG);
    }

    protected void showFragment(Fragment fragment, String tag) {
        // A registration answer may arrive after the screen was closed.
        if (isFinishing()) {
            return;
        }
        // replace rather than add, so a new setup or the success screen takes the previous
        // fragment's place; commitAllowingStateLoss lets a late network answer commit after
        // onSaveInstanceState without throwing.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .commitAllowingStateLoss();
    }

    @Override
    public void onLoginMethodConfirmed(String ignored, final String pin) {
        // Captured into finals when the PIN is confirmed, so the callback uses this attempt's
        // method even if another setup starts before the answer arrives.
        final String method = mMethod;
        // A fresh random UDI per attempt; it is stored only if registration succeeds, so a failed
        // attempt leaves nothing behind.
        final String udi = UUID.randomUUID().toString();
        // Only the hash is sent; the plain PIN is kept on the device only for the fingerprint
        // method.
        String hash = Utils.sha256Hex(pin);
        
        LoginObject loginObject = new LoginObject.LoginObjectBuilder(mIdentifier)
                .setPinUdi(udi)
                .setPinHash(hash)
                .setSsoid(mPreferenceUtils.getSessionToken())
                .createLoginObject();

        // The header map is empty, so only the login object is sent. A non-2xx answer or a failed
        // request is only logged, so nothing is stored and the PIN screen stays in place.
        mComponent.provideNetworkCalls().postDataWithHeaders(
                UrlUtils.getApiUrl(mIdentifier) + "pinregistration",
                loginObject,
                new HashMap<String, String>(),
                new ApiCallback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        if (response.isSuccessful()) {
                            onRegistered(method, udi, pin);
                        } else {
                            Log.e(TAG, method + " setup: pinregistration answered " + response.code());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.e(e);
                    }
                });
    }

    private void onRegistered(String method, String udi, String pin) {
        SecureDataset secureDataset = mComponent.provideSecureDataset();
        if (METHOD_FINGERPRINT.equals(method)) {
            secureDataset.putString(SecureDataset.FINGERPRINT_UDI_ALIAS, udi);
            secureDataset.putString(SecureDataset.FINGERPRINT_PIN_ALIAS, pin);
        } else {
            secureDataset.putString(SecureDataset.PIN_UDI_ALIAS, udi);
        }

        // commit writes synchronously, so the flag and the jurisdiction are on disk before the
        // success screen shows.
        getSharedPreferences(SSOID_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(method + "Login", true)
                .putString("lastJurisdiction", mIdentifier.getJurisdiction())
                .commit();
        // The jurisdiction just saved as lastJurisdiction is the current one, so the change flag
        // is cleared.
        mPreferenceUtils.jurisdictionHasChanged(false);

        // Passes the same "<method>Login" key, for example "pinLogin"; no tag is set for this
        // fragment.
        showFragment(SecuritySuccessFragment.newInstance(method + "Login"), null);
    }

    @Override
    public void onOKPressed() {
        finish();
    }
}
