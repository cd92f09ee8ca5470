/*
 * Receives AppsFlyer attribution callbacks. Install conversion data is logged, kept on the
 * application component when the install is non-organic so that the login event can use it later,
 * and turned into cookies when none exist yet. The failure callbacks and app-open attribution are
 * only logged.
 */
package analytics.apps_flyer;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

import ui.GameWrapperApplication;

import util.CookiesUtils;
import util.Log;

public class ConversionListener implements AppsFlyerConversionListener {

    private CookiesUtils cookiesUtils;

    private AppsFlyerCookies appsFlyerCookies;

    public ConversionListener(CookiesUtils cookiesUtils, AppsFlyerCookies appsFlyerCookies) {
        this.cookiesUtils = cookiesUtils;
        this.appsFlyerCookies = appsFlyerCookies;
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        for (String attrName : conversionData.keySet())
            Log.e("AppsFlyer_4.7.3", "attribute: " + attrName + " = " + conversionData.get(attrName));
        // If af_status is missing, this throws a NullPointerException. Any value other than
        // "Organic" counts as non-organic.
        if (!conversionData.get("af_status").equals("Organic")) {
            GameWrapperApplication.getApplicationComponent().setAppsFlyerConversionData(conversionData);

        }
        // The lookup is keyed by the media_source value itself. When CookiesUtils returns null,
        // cookies are created, and this applies to organic installs too.
        if (cookiesUtils.getCookie(conversionData.get("media_source")) == null) {
            appsFlyerCookies.createCookies(conversionData);
        }
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
        Log.e("AppsFlyer_4.7.3", "error getting conversion data: " + errorMessage);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
        // App-open attribution is only logged; it is not stored or written to cookies.
        for (String attrName : map.keySet())
            Log.e("AppsFlyer_4.7.3", "attribute: " + attrName + " = " + map.get(attrName));
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        Log.e("AppsFlyer_4.7.3", "error onAttributionFailure : " + errorMessage);

    }
}
