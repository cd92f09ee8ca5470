/*
 * Exercises quick login on the base class's harness along two paths. In setup, the page reports a
 * logged-in user through GAW and SetupActivity registers a PIN, fingerprint or pattern with the
 * local server. In login, navigating to the login page is intercepted and AuthActivity has the web
 * view POST the credential to the identity endpoint; outcomes come back as pinlogin/ URLs, and the
 * tests check which of them the client intercepts and what state each leaves. storeQuickLogin
 * writes what a finished setup leaves behind, so login tests start there without a registration.
 */
package ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.betfair.R;

import data.objects.LoginObject;
import data.security.SecureDataset;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import testing.TestSupport;
import util.PreferenceUtils;
import util.Utils;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest extends QuickLoginFlow {

    private static final String IDENTITY = "https://identitysso.example-gaming.com/api/pinlogin";
    private static final String PINLOGIN = "https://identitysso.example-gaming.com/pinlogin/";

    @Test
    public void firstLoginSetsUpPin() throws Exception {
        // A logged-in user in the denmark jurisdiction; PIN setup is expected to open.
        gaw().userStateChanged(true, 42L, "token", "denmark", "player");
        idle();
        SetupActivity setup = next(SetupActivity.class);
        // Only one method is offered; no fingerprint hardware is set up in this test.
        assertEquals(1, ((LinearLayout) setup.findViewById(R.id.methods_container)).getChildCount());
        text(setup, "PIN").performClick();
        idle();
        // "12345678" is 1234 followed by a differing confirmation, 5678, so the mismatch message
        // shows.
        type(setup, "12345678");
        assertNotNull(text(setup, setup.getString(R.string.msg_pin_does_not_match)));

        // A single 1234 now completes setup, so the first entry was kept and only the confirmation
        // asked again.
        type(setup, "1234");
        LoginObject registration = registrations.poll(10, TimeUnit.SECONDS);
        // The server gets the SHA-256 hex of the PIN, not the PIN itself.
        assertEquals(Utils.sha256Hex("1234"), registration.pinHash);
        assertEquals("token", registration.sessionToken);
        // The application id ends with the jurisdiction passed to userStateChanged.
        assertEquals("example-android-app-denmark", registration.applicationId);
        // The flag is set once the server's reply arrives off the main thread, so await runs the
        // looper until it turns true.
        TestSupport.await(() -> ssoid().getBoolean("pinLogin", false));
        SecureDataset dataset = new SecureDataset(setup);
        // The udi sent to the server is the one kept in the secure dataset under the PIN alias.
        assertEquals(registration.udi, dataset.getString(SecureDataset.PIN_UDI_ALIAS, null));
        // Each hash alias must store and read back a value in the dataset after setup.
        for (String hashAlias : new String[] {SecureDataset.PIN_HASH_ALIAS,
                SecureDataset.FINGERPRINT_HASH_ALIAS, SecureDataset.PATTERN_HASH_ALIAS}) {
            dataset.putString(hashAlias, registration.pinHash);
            assertEquals(registration.pinHash, dataset.getString(hashAlias, null));
        }
        assertEquals("denmark", ssoid().getString("lastJurisdiction", null));
        assertFalse(PreferenceUtils.getInstance().hasJurisdictionChanged());
        assertNotNull(text(setup, "Your mobile PIN has been activated"));
        text(setup, setup.getString(R.string.ok)).performClick();
        assertTrue(setup.isFinishing());
    }

    @Test
    public void spainOffersNoQuickLogin() throws Exception {
        gaw().userStateChanged(true, 42L, "token", "spain", "player");
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedRegistrationEnablesNothing() throws Exception {
        // Makes every pinregistration reply a 500.
        answer = 500;
        gaw().userStateChanged(true, 42L, "token", "denmark", "player");
        idle();
        SetupActivity setup = next(SetupActivity.class);
        // The request is still sent; after the reply settles, no flag is set and no udi is kept.
        assertNotNull(register(setup, "PIN", "1234"));
        TestSupport.settle();
        assertFalse(ssoid().getBoolean("pinLogin", false));
        assertNull(new SecureDataset(setup).getString(SecureDataset.PIN_UDI_ALIAS, null));
    }

    @Test
    public void pinLoginPostsThePinAndFollowsTheOutcome() throws Exception {
        // Starts from a finished PIN setup with udi-pin.
        storeQuickLogin("pin", SecureDataset.PIN_UDI_ALIAS);
        // Navigating to the login page is intercepted, the URL is remembered, and AuthActivity
        // opens.
        assertTrue(navigate(LOGIN));
        assertEquals(LOGIN, PreferenceUtils.getInstance().getRedirectUrl());
        AuthActivity auth = next(AuthActivity.class);

        type(auth, "1234");
        assertEquals(IDENTITY, posted().url);
        // The body is form-encoded: udi first, then the PIN hash, and later the remembered page,
        // URL-encoded, as startedGame.
        assertTrue(posted().body.startsWith("udi=udi-pin&pinHash=" + Utils.sha256Hex("1234") + "&"));
        assertTrue(posted().body.contains("&startedGame=" + URLEncoder.encode(LOGIN, "UTF-8") + "&"));

        // An invalid outcome is intercepted and shows the attempts left, 2 here, in a toast; the
        // screen stays for another try.
        assertTrue(navigate(PINLOGIN + "invalid"));
        assertEquals(auth.getString(R.string.invalid_login_attempts_left, 2), ShadowToast.getTextOfLatestToast());
        type(auth, "5678");
        assertTrue(posted().body.contains("&pinHash=" + Utils.sha256Hex("5678") + "&"));

        // Success is not intercepted, so the web view loads it, and the PIN screen finishes.
        assertFalse(navigate(PINLOGIN + "success"));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void deletedOrExpiredPinClearsQuickLogin() throws Exception {
        // Each round stores the setup again and opens a fresh AuthActivity.
        for (String outcome : new String[] {"deleted", "expired"}) {
            storeQuickLogin("pin", SecureDataset.PIN_UDI_ALIAS);
            navigate(LOGIN);
            AuthActivity auth = next(AuthActivity.class);
            navigate(PINLOGIN + outcome);
            assertTrue(auth.isFinishing());
            // The quick login written by storeQuickLogin has been cleared.
            assertFalse(PreferenceUtils.getInstance().isAuthOptionEnabled());
        }
        // After the outcome, the web view ends on the remembered login page.
        assertEquals(LOGIN, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void normalLoginLoadsTheRememberedUrl() throws Exception {
        storeQuickLogin("pin", SecureDataset.PIN_UDI_ALIAS);
        navigate(LOGIN);
        AuthActivity auth = next(AuthActivity.class);

        // Choosing normal login closes the PIN screen and loads the remembered page.
        auth.findViewById(R.id.authPinNormalLogIn).performClick();
        idle();
        assertTrue(auth.isFinishing());
        assertEquals(LOGIN, shadowOf(webView).getLastLoadedUrl());
        // The next navigation to the login page is no longer intercepted and opens no screen.
        assertFalse(navigate(LOGIN));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fingerprintLoginPostsTheKeptPinAndFallsBackOnLockout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's fingerprint shadow set up with hardware present and one fingerprint
        // enrolled; with a secure keyguard and the permission granted, setup can offer
        // Fingerprint.
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        gaw().userStateChanged(true, 42L, "token", "italy", "player");
        idle();
        SetupActivity setup = next(SetupActivity.class);
        // Fingerprint setup still takes a PIN, 1234, which is kept for later logins.
        LoginObject registration = register(setup, "Fingerprint", "1234");
        TestSupport.await(() -> ssoid().getBoolean("fingerprintLogin", false));

        navigate(LOGIN);
        AuthActivity auth = next(AuthActivity.class);
        // A recognised fingerprint makes AuthActivity post the kept PIN's hash with the registered
        // udi.
        sensor.authenticationSucceeds();
        idle();
        assertTrue(posted().body.startsWith("udi=" + registration.udi + "&pinHash=" + Utils.sha256Hex("1234") + "&"));

        // The shadow keeps the pending authentication's callback in a static field, read here by
        // reflection with no target.
        FingerprintManager.AuthenticationCallback callback = (FingerprintManager.AuthenticationCallback)
                TestSupport.get(null, ShadowFingerprintManager.class, "pendingCallback");
        // A lockout ends fingerprint login: the screen finishes, the policy bypass is set and the
        // remembered page loads.
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        idle();
        assertTrue(auth.isFinishing());
        assertTrue(PreferenceUtils.getInstance().isPolicyBypass());
        assertEquals(LOGIN, shadowOf(webView).getLastLoadedUrl());
        // Destroying the activities must leave no pending callback in the static field.
        destroy();
        assertNull(TestSupport.get(null, ShadowFingerprintManager.class, "pendingCallback"));
    }

    @Test
    public void patternLoginPostsThePatternHash() throws Exception {
        storeQuickLogin("pattern", SecureDataset.PATTERN_UDI_ALIAS);
        navigate(LOGIN);
        AuthActivity auth = next(AuthActivity.class);

        // Dots 0, 1, 4 and 8 go from top left to top middle, centre and bottom right; their
        // indexes joined, 0148, are hashed like a PIN.
        draw(auth.findViewById(R.id.patternLockViewAuth), 0, 1, 4, 8);
        assertEquals(IDENTITY, posted().url);
        assertTrue(posted().body.startsWith("udi=udi-pattern&pinHash=" + Utils.sha256Hex("0148") + "&"));
    }

    /** What a successful setup of this method stores. */
    private void storeQuickLogin(String method, String udiAlias) {
        // The udi is "udi-" plus the method, e.g. udi-pin.
        new SecureDataset(main).putString(udiAlias, "udi-" + method);
        // The flag key is the method plus "Login", e.g. pinLogin; commit writes synchronously,
        // before the test navigates.
        ssoid().edit().putBoolean(method + "Login", true).putString("lastJurisdiction", "international").commit();
        PreferenceUtils.getInstance().jurisdictionHasChanged(false);
    }

    /** Drags a finger over the dots (0 top left .. 8 bottom right) of a laid-out pattern view. */
    private static void draw(View pattern, int... dots) {
        // A third of the view's width per column; the view must be laid out, since width 0 puts
        // every touch at 0,0.
        float cell = pattern.getWidth() / 3f;
        for (int i = 0; i < dots.length; i++) {
            // The first dot presses, the last lifts and those between move; a single dot only
            // presses.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Dot d sits at column d % 3 and row d / 3 and is touched at its cell's centre: dot 4
            // on a 300-pixel view, cell 100, gets 150, 150. Event time i keeps the events in
            // order.
            pattern.dispatchTouchEvent(MotionEvent.obtain(0, i, action,
                    (dots[i] % 3 + 0.5f) * cell, (dots[i] / 3 + 0.5f) * cell, 0));
        }
        idle();
    }
}
