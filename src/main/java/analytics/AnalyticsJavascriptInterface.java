/*
 * Lets JavaScript in a WebView page report deposit, first-deposit and registration events, and
 * sends each one to the AppsFlyer tracker, the Fabric tracker and, when configured, the Facebook
 * tracker. The page calls these methods directly, so each one only forwards its arguments. The
 * Facebook tracker exists only when the facebook_app_id string resource is non-empty; otherwise
 * the field stays null and every method checks it before use.
 */
package analytics;

import analytics.apps_flyer.AppsFlyerTracker;
import analytics.fabric.FabricTracker;
import analytics.facebook.FacebookTracker;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.betfair.R;

import util.Log;

/**
 * The javascript interface that allows front-end to fire analytics events.
 */

public class AnalyticsJavascriptInterface {
    public static final String JS_APPS_FLYER_ANALYTICS = "BFMarketing";
    private final AppsFlyerTracker mAppsFlyerTracker;
    private FabricTracker mAnswersTracker;
    private FacebookTracker mFacebookTracker;

    public AnalyticsJavascriptInterface(Context context) {
        mAppsFlyerTracker = new AppsFlyerTracker(context);
        mAnswersTracker = new FabricTracker(context);
        // An empty app id leaves mFacebookTracker null, so Facebook reporting is switched off
        // without any other flag.
        if(!context.getResources().getString(R.string.facebook_app_id).isEmpty()){
            mFacebookTracker = new FacebookTracker();
        }
    }

    /**
     * @param revenue            Total Revenue
     * @param content            Payment method
     * @param currentCurrencyIso Currency
     * @param afRfr              Referral Code
     */
    @JavascriptInterface
    public void trackDepositEvent(double revenue, String content, String currentCurrencyIso, String afRfr,
                                  String pid, String bid, String accountId) {
        // Only AppsFlyer receives the referral code, pid, bid and account id; Fabric and Facebook
        // get just revenue, payment method and currency.
        mAppsFlyerTracker.trackDepositEvent(revenue, content, currentCurrencyIso, afRfr, pid, bid, accountId);
        mAnswersTracker.trackDepositEvent(revenue, content, currentCurrencyIso);
        if(mFacebookTracker != null) {
            mFacebookTracker.trackDepositEvent(revenue, content, currentCurrencyIso);
        }
    }

    /**
     * @param revenue            Total Revenue
     * @param content            Payment method
     * @param currentCurrencyIso Currency
     * @param afRfr              Referral Code
     */
    @JavascriptInterface
    public void trackFirstDepositEvent(double revenue, String content, String currentCurrencyIso,
                                       String afRfr, String pid, String bid, String accountId) {
        mAppsFlyerTracker.trackFirstDepositEvent(revenue, content, currentCurrencyIso, afRfr, pid, bid, accountId);
        mAnswersTracker.trackFirstDepositEvent(revenue, content, currentCurrencyIso);
        if(mFacebookTracker != null) {
            mFacebookTracker.trackFirstDepositEvent(revenue, content, currentCurrencyIso);
        }
    }

    /**
     * @param afRfr Referral Code
     */
    @JavascriptInterface
    public void trackRegistrationEvent(String afRfr, String pid, String bid, String promoCode, String accountId) {
        // AppsFlyer gets the referral code, pid, bid and account id, while the Fabric and Facebook
        // registration calls take no parameters.
        mAppsFlyerTracker.trackRegistrationEvent(afRfr, pid, bid, accountId);
        mAnswersTracker.trackRegistrationEvent();
        if(mFacebookTracker != null) {
            mFacebookTracker.trackRegistrationEvent();
        }
        Log.e("AppsFlyer_4.7.3","!!!!!trackRegistrationEvent");
    }


}
