/*
 * Registers a PIN through setup after a logged-in state change, then turns it off and on from the
 * security settings screen. The test checks the switch state, the confirmation text, and whether
 * opening the login URL is taken over by the app and starts the auth screen.
 */
package ui.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.betfair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.TestSupport;
import ui.auth.AuthActivity;
import ui.auth.QuickLoginFlow;
import ui.auth.SetupActivity;
import util.Utils;

@RunWith(RobolectricTestRunner.class)
public class SecurityOptionsTest extends QuickLoginFlow {

    @Test
    public void securitySettingsTurnPinOffAndOn() throws Exception {
        gaw().userStateChanged(true, 42L, "token", "denmark", "player");
        idle();
        // After the state change the next started activity is the setup screen, where the PIN is
        // registered; the pinLogin flag in the ssoid preferences is polled rather than read once.
        register(next(SetupActivity.class), "PIN", "1234");
        TestSupport.await(() -> ssoid().getBoolean("pinLogin", false));

        assertTrue(navigate("https://www.gamesite.example/account/security-settings"));
        SecurityOptionsActivity options = next(SecurityOptionsActivity.class);
        LinearLayout methods = options.findViewById(R.id.methods_container);
        // Only one method row is expected, so child 0 is the PIN switch.
        assertEquals(1, methods.getChildCount());
        CompoundButton pin = (CompoundButton) methods.getChildAt(0);
        assertEquals("PIN", pin.getText().toString());
        assertTrue(pin.isChecked());

        // Clicking the checked switch turns the PIN off; after that the login URL is no longer
        // taken over and no activity is started.
        pin.performClick();
        idle();
        assertNotNull(text(options, "Your mobile PIN has been turned off"));
        assertFalse(navigate(LOGIN));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Registering again from the options screen stores the SHA-256 hex of the new PIN, not the
        // digits. The switch becomes checked again without a click, and login once more opens the
        // auth screen.
        assertEquals(Utils.sha256Hex("4321"), register(options, "PIN", "4321").pinHash);
        TestSupport.await(() -> ssoid().getBoolean("pinLogin", false));
        assertTrue(pin.isChecked());
        assertTrue(navigate(LOGIN));
        next(AuthActivity.class);
    }
}
