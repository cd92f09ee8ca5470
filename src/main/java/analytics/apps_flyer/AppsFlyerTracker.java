/*
 * Sends AppsFlyer in-app events for login, registration, deposit and first deposit through the
 * application's shared AppsFlyerLib instance. Registration and both deposit events share four
 * custom parameters built by createCommonAppsFlyerParameters, and deposits add revenue, content
 * type and currency. Login instead reads the stored conversion data and the stored account id from
 * the application component and PreferenceUtils.
 */
package analytics.apps_flyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import ui.GameWrapperApplication;

import util.PreferenceUtils;

/**
 * Responsible for tracking many different kinds of analytics events.
 */

public final class AppsFlyerTracker {
    /**
     * Only the first-deposit event uses this constant; the other events pass their names as
     * literals.
     */
    private static final String EVENT_FIRST_PURCHASE = "af_first_purchase";
    private final Context mContext;
    private final AppsFlyerLib mAppsFlyerLib;

    private PreferenceUtils preferenceUtils;

    public AppsFlyerTracker(Context context) {
        mContext = context;
        mAppsFlyerLib = GameWrapperApplication.getApplicationComponent().provideAppsFlyerLib();
        preferenceUtils = GameWrapperApplication.getApplicationComponent().providePreferenceUtils();
    }

    /**
     * Check user first login
     *
     * @param accountId the account id for the user that is currently logged in
     */
    public void trackLoginEvent(long accountId) {
        Map<String, Object> eventValues = new HashMap<>();
        // ConversionListener stores this data only for non-organic installs, and the null check
        // below skips the login event when none is held.
        Map<String, String> conversionData = GameWrapperApplication.getApplicationComponent().provideAppsFlyerConversionData();

        // A stored account id of zero means this is the user's first login;
        // otherwise the user has logged in before and nothing is sent.
        if (preferenceUtils.getAccountId() == 0 && accountId != 0){
            if(conversionData != null){
                eventValues.put("af_rfr", conversionData.get(Constants.rfrInitialKey));
                eventValues.put("af_sid", conversionData.get(Constants.sidInitialKey));
                eventValues.put("af_promotionCode", conversionData.get(Constants.promoInitialKey));
                eventValues.put("af_bid", conversionData.get(Constants.bidInitialKey));
                eventValues.put("af_pid", conversionData.get(Constants.pidInitialKey));
                // Here af_param_1 carries the account id as a long, while the common builder puts
                // the referral code in af_param_1 and the account id in af_param_4.
                eventValues.put("af_param_1", accountId);
                // Send login event
                mAppsFlyerLib.trackEvent(mContext, "af_login", eventValues);
            }
        }


    }

    /**
     * Tracks a completed user registration.
     */

    public void trackRegistrationEvent(String afRfr, String pid, String bid, String accountId) {
        mAppsFlyerLib.trackEvent(mContext, "af_complete_registration",
                createCommonAppsFlyerParameters(afRfr, pid, bid, accountId));
    }

    public void trackDepositEvent(double revenue, String content, String currentCurrencyIso, String afRfr,
                                  String pid, String bid, String accountId) {
        Map<String, Object> eventValues = createCommonAppsFlyerParameters(afRfr, pid, bid, accountId);
        // Revenue is stored as a double, and the currency is passed on exactly as the page gave
        // it.
        eventValues.put("af_revenue", revenue);
        eventValues.put("af_content_type", content);
        eventValues.put("af_currency", currentCurrencyIso);
        mAppsFlyerLib.trackEvent(mContext, "af_purchase", eventValues);
    }

    public void trackFirstDepositEvent(double revenue, String content, String currentCurrencyIso,
                                       String afRfr, String pid, String bid, String accountId) {
        Map<String, Object> eventValues = createCommonAppsFlyerParameters(afRfr, pid, bid, accountId);
        eventValues.put("af_revenue", revenue);
        eventValues.put("af_content_type", content);
        eventValues.put("af_currency", currentCurrencyIso);
        mAppsFlyerLib.trackEvent(mContext, EVENT_FIRST_PURCHASE, eventValues);
    }

    /**
     * Maps rfr to af_param_1, bid to af_param_2, pid to af_param_3 and accountId to af_param_4;
     * note that bid comes before pid even though pid is passed first. A HashMap accepts null
     * values, so missing arguments are sent as null entries.
     */
    private Map<String, Object> createCommonAppsFlyerParameters(String rfr, String pid, String bid, String accountId) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_param_1", rfr);
        eventValues.put("af_param_2", bid);
        eventValues.put("af_param_3", pid);
        eventValues.put("af_param_4", accountId);

        return eventValues;
    }
}
