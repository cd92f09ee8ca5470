/*
 * Reports the same launch, login, registration and deposit events to Facebook App Events. App
 * launch and registration map onto the SDK's standard event names, and first launch, login and
 * first deposit use custom names. The logger comes from the application component on each call;
 * the application initialises the SDK only when a Facebook app id is configured. A deposit is
 * logged as a standard purchase, while a first deposit is a custom event with a value to sum.
 */
package analytics.facebook;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

import ui.GameWrapperApplication;

/**
 * Sends the app's analytics events to Facebook App Events. Only create it when a Facebook app id
 * is configured.
 */
public class FacebookTracker {

    private static final String EVENT_FIRST_LAUNCH = "first_launch";
    private static final String EVENT_LOGIN = "login";
    private static final String EVENT_FIRST_DEPOSIT = "first_deposit";

    public void trackAppLaunch() {
        getLogger().logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
    }

    public void trackAppInstallFirstLaunchEvent() {
        getLogger().logEvent(EVENT_FIRST_LAUNCH);
    }

    public void trackLoginEvent() {
        getLogger().logEvent(EVENT_LOGIN);
    }

    public void trackRegistrationEvent() {
        getLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }

    /**
     * currency is an ISO 4217 code.
     */
    public void trackDepositEvent(double revenue, String content, String currency) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, content);
        // Currency.getInstance throws IllegalArgumentException for a string that is not a known
        // ISO 4217 code, such as "EU", so the purchase is then not logged; BigDecimal.valueOf
        // keeps 10.5 as 10.5.
        getLogger().logPurchase(BigDecimal.valueOf(revenue), Currency.getInstance(currency), parameters);
    }

    public void trackFirstDepositEvent(double revenue, String content, String currency) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, content);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // The revenue becomes the event's value to sum, and the currency travels only as a string
        // parameter, so no code check applies here.
        getLogger().logEvent(EVENT_FIRST_DEPOSIT, revenue, parameters);
    }

    private AppEventsLogger getLogger() {
        return GameWrapperApplication.getApplicationComponent().provideFacebookAppEventsLogger();
    }
}
