/*
 * Reports app launch, first launch, login, registration and deposit events to Fabric Answers as
 * custom events. Each public method builds a CustomEvent with a fixed name and passes it to the
 * Answers instance that the application component provides on every call, so the component must
 * exist before any tracking call. The two deposit events share createPurchaseEvent, which adds
 * revenue, content and currency attributes. The other four events carry no attributes.
 */
package analytics.fabric;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import ui.GameWrapperApplication;

/**
 * Sends the app's analytics events to Fabric Answers as custom events.
 */
public class FabricTracker {

    /**
     * Custom event names sent to Answers; renaming one changes which event later reports are
     * recorded under.
     */
    private static final String EVENT_APP_LAUNCH = "app_launch";
    private static final String EVENT_FIRST_LAUNCH = "first_launch";
    private static final String EVENT_LOGIN = "login";
    private static final String EVENT_REGISTRATION = "registration";
    private static final String EVENT_DEPOSIT = "deposit";
    private static final String EVENT_FIRST_DEPOSIT = "first_deposit";

    /**
     * Attribute keys, attached only to the two deposit events.
     */
    private static final String ATTRIBUTE_REVENUE = "revenue";
    private static final String ATTRIBUTE_CONTENT = "content";
    private static final String ATTRIBUTE_CURRENCY = "currency";

    private final Context mContext;

    public FabricTracker(Context context) {
        mContext = context;
    }

    public void trackAppLaunch() {
        getLogger().logCustom(new CustomEvent(EVENT_APP_LAUNCH));
    }

    public void trackAppInstallFirstLaunchEvent() {
        getLogger().logCustom(new CustomEvent(EVENT_FIRST_LAUNCH));
    }

    public void trackLoginEvent() {
        getLogger().logCustom(new CustomEvent(EVENT_LOGIN));
    }

    public void trackRegistrationEvent() {
        getLogger().logCustom(new CustomEvent(EVENT_REGISTRATION));
    }

    public void trackDepositEvent(double revenue, String content, String currency) {
        getLogger().logCustom(createPurchaseEvent(EVENT_DEPOSIT, revenue, content, currency));
    }

    public void trackFirstDepositEvent(double revenue, String content, String currency) {
        getLogger().logCustom(createPurchaseEvent(EVENT_FIRST_DEPOSIT, revenue, content, currency));
    }

    /**
     * Revenue is boxed as a Double so it goes in as a numeric attribute, while content and
     * currency go in as string attributes; for example 25.0, "slots", "EUR" yields a deposit event
     * with three attributes.
     */
    private CustomEvent createPurchaseEvent(String name, double revenue, String content, String currency) {
        return new CustomEvent(name)
                .putCustomAttribute(ATTRIBUTE_REVENUE, Double.valueOf(revenue))
                .putCustomAttribute(ATTRIBUTE_CONTENT, content)
                .putCustomAttribute(ATTRIBUTE_CURRENCY, currency);
    }

    /**
     * Looked up on each call rather than cached, so it relies on the static component that
     * GameWrapperApplication creates in onCreate.
     */
    private Answers getLogger() {
        return GameWrapperApplication.getApplicationComponent().provideFabricEventsLogger();
    }
}
