package domain.notifications;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ui.GameWrapperApplication;

import util.AdobeUtils;
import util.PreferenceUtils;

/**
 * The Instance ID service refreshes the registration token periodically,
 * so this service must be present in order for this to happen correctly.
 */
public class FcmRegistrationTokenService extends FirebaseInstanceIdService{

    private static final String TAG = FcmRegistrationTokenService.class.getName() + "***";
    PreferenceUtils mPreferenceUtils;


    public FcmRegistrationTokenService() {
        // Pulled from the application component at construction, so that component must exist
        // before the service is created.
        mPreferenceUtils = GameWrapperApplication.getApplicationComponent().providePreferenceUtils();
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "onTokenRefresh");

        // getToken() returns null until a token has been issued. In that case nothing is
        // registered.
        if (isGenerated(token)) {
            long accountNumber = mPreferenceUtils.getAccountId();
            // Send the refreshed token to Adobe and AppsFlyer, but
            // only if the user is logged in (has an account number.)
            if (accountNumber != 0) {
                // The account id is sent as its decimal string.
                AdobeUtils.registerNeolane(this, token, String.valueOf(accountNumber));

                GameWrapperApplication.getApplicationComponent()
                        .provideAppsFlyerLib()
                        .updateServerUninstallToken(getApplicationContext(), token);
            }
        }

    }

    private boolean isGenerated(String refreshedToken) {
        return refreshedToken != null;
    }


}
