/*
 * Turns AppsFlyer install conversion data into browser cookies on a fixed domain, using a
 * CookiesUtils bound to the game WebView. Each recognised key (media source as pid, bid, referral,
 * sid, promotion code) that passes CookiesUtils.isValid is written to one or more named cookies.
 * The same pairs are appended to a query-style string, which is stored last as the TrackingTags
 * cookie. The pid and bid cookies get no expiry, so they last only for the browser session; the
 * referral, promotion and TrackingTags cookies expire after Constants.expireDays days.
 */
package analytics.apps_flyer;

import java.util.Map;

import ui.GameWrapperApplication;
import ui.webview.GameWrapperWebView;

import util.CookiesUtils;
import util.Log;
import util.PreferenceUtils;

public class AppsFlyerCookies {

    // Members
    private String url;

    /**
     * Created in the constructor for the same domain held in url, so every cookie written here
     * goes to that one domain.
     */
    private CookiesUtils cookiesUtils;

    private PreferenceUtils mPreferenceUtils;


    public AppsFlyerCookies(GameWrapperWebView webView) {
        this.mPreferenceUtils = GameWrapperApplication.getApplicationComponent().providePreferenceUtils();
        this.url = ".betfair.com";
        this.cookiesUtils = new CookiesUtils(url, webView, mPreferenceUtils);
    }

    public void createCookies(Map<String, String> conversionData) {

        // The builder starts with the TrackingTags cookie name itself; the pid pair is appended
        // with no leading "&", and every later pair is prefixed with "&".
        StringBuilder trackingStringBuilder = new StringBuilder(Constants.trackingTagsCookie);

        if (conversionData.containsKey(Constants.pidInitialKey) && cookiesUtils.isValid(conversionData.get(Constants.pidInitialKey))) {
            Log.d("----------Non-Organic Params------------", "pidValue=" + conversionData.get(Constants.pidInitialKey));
            setConversionDataCookie(Constants.pidCookie, conversionData.get(Constants.pidInitialKey), false);
            trackingStringBuilder.append(Constants.pidCookie).append("=").append(conversionData.get(Constants.pidInitialKey));
        }

        if (conversionData.containsKey(Constants.bidInitialKey) && cookiesUtils.isValid(conversionData.get(Constants.bidInitialKey))) {
            Log.d("----------Non-Organic Params------------", "bidValue=" + conversionData.get(Constants.bidInitialKey));
            setConversionDataCookie(Constants.bidCookie, conversionData.get(Constants.bidInitialKey), false);
            trackingStringBuilder.append("&").append(Constants.bidCookie).append("=").append(conversionData.get(Constants.bidInitialKey));
        }

        // The referral branch has no isValid check, so it runs whenever the key is present. For
        // rfr "abc" it writes PI=abc, pi=partnerabc and rfr=abc, each with an expiry.
        if (conversionData.containsKey(Constants.rfrInitialKey)) {
            Log.d("----------Non-Organic Params------------", "rfrValue=" + conversionData.get(Constants.rfrInitialKey));
            setConversionDataCookie(Constants.PICookie, conversionData.get(Constants.rfrInitialKey), true);
            setConversionDataCookie(Constants.piCookie, "partner" + conversionData.get(Constants.rfrInitialKey), true);
            setConversionDataCookie(Constants.rfrCookie, conversionData.get(Constants.rfrInitialKey), true);
            trackingStringBuilder.append("&").append(Constants.rfrInitialKey).append("=").append(conversionData.get(Constants.rfrInitialKey));
        }

        // The sid value only goes into the TrackingTags string; no cookie of its own is written.
        if (conversionData.containsKey(Constants.sidInitialKey) && cookiesUtils.isValid(conversionData.get(Constants.sidInitialKey))) {
            Log.d("----------Non-Organic Params------------", "sidValue=" + conversionData.get(Constants.sidInitialKey));
            trackingStringBuilder.append("&").append(Constants.sidInitialKey).append("=").append(conversionData.get(Constants.sidInitialKey));
        }

        if (conversionData.containsKey(Constants.promoInitialKey) && cookiesUtils.isValid(conversionData.get(Constants.promoInitialKey))) {
            Log.d("----------Non-Organic Params------------", "promotionCodeValue=" + conversionData.get(Constants.promoInitialKey));
            trackingStringBuilder.append("&").append(Constants.promoInitialKey).append("=").append(conversionData.get(Constants.promoInitialKey));
            setConversionDataCookie(Constants.spiCookie, conversionData.get(Constants.promoInitialKey), true);
            setConversionDataCookie(Constants.UICookie, conversionData.get(Constants.promoInitialKey), true);
        }

        // This runs even when no key matched, so TrackingTags is always written, holding at least
        // the starting name.
        setConversionDataCookie(Constants.trackingTagsCookie, String.valueOf(trackingStringBuilder), true);

    }

    /**
     * Builds "key=value" and, when expireDate is true, adds "; expires=" plus the date
     * CookiesUtils.getExpireDate gives for Constants.expireDays. It then sets the result on the
     * domain held in url.
     */
    private void setConversionDataCookie(String key, String value, boolean expireDate) {
        String cookieValue;
        if (expireDate) {
            cookieValue = key + "=" + value + "; expires=" + CookiesUtils.getExpireDate(Constants.expireDays);
        } else {
            cookieValue = key + "=" + value;
        }
        cookiesUtils.setCookie(url, cookieValue);
    }
}
