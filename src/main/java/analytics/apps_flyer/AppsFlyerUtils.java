/*
 * Gets the shared AppsFlyerLib in its constructor and, when registerConversionListener is called,
 * gives AppsFlyer a ConversionListener that writes attribution cookies through the supplied
 * CookiesUtils and AppsFlyerCookies.
 */
package analytics.apps_flyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import ui.GameWrapperApplication;

import util.CookiesUtils;

public class AppsFlyerUtils {

    // Members
    private Context mContext;

    private AppsFlyerLib appsFlyerLib;

    private CookiesUtils cookiesUtils;

    private AppsFlyerCookies appsFlyerCookies;

    public AppsFlyerUtils(
            Context context,
            CookiesUtils cookiesUtils,
            AppsFlyerCookies appsFlyerCookies
    ) {
        this.mContext = context;
        this.cookiesUtils = cookiesUtils;
        this.appsFlyerCookies = appsFlyerCookies;
        // This runs inside the constructor, so appsFlyerLib is already set before
        // registerConversionListener can be called.
        initializeAppsFlyer();
    }

    private void initializeAppsFlyer() {
        this.appsFlyerLib = GameWrapperApplication.getApplicationComponent().provideAppsFlyerLib();
    }

    public void registerConversionListener() {
        appsFlyerLib.registerConversionListener(mContext, new ConversionListener(cookiesUtils, appsFlyerCookies));
    }

}
