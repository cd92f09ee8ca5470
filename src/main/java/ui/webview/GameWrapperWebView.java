/*
 * A WebView subclass that sets itself up and starts loading the server URL from inside its
 * constructor. The constructor gathers preferences, secure data, cookie and analytics helpers, and
 * only then calls initWebView, which needs them. initWebView applies settings, registers the
 * JavaScript interfaces, sets a wrapper cookie and loads the server URL. postData sends a PIN
 * login as a POST, and loadBypassUrl reloads the stored redirect URL. setPreparedCallback must be
 * called before setWebViewClient for canLoadUrl to fire.
 */
package ui.webview;

import analytics.AnalyticsJavascriptInterface;
import analytics.apps_flyer.AppsFlyerCookies;
import analytics.apps_flyer.AppsFlyerTracker;
import analytics.apps_flyer.AppsFlyerUtils;
import analytics.fabric.FabricTracker;
import analytics.facebook.FacebookTracker;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.betfair.R;

import data.objects.User;
import data.security.SecureDataset;

import domain.jurisdiction.JurisdictionIdentifier;

import injection.components.ApplicationComponent;

import lantevio.CookieResponseInterface;
import lantevio.NotificationsInterface;

import ui.GameWrapperApplication;
import ui.security.domain.NewLaunch;
import ui.security.domain.PostData;

import util.CookiesUtils;
import util.PreferenceUtils;
import util.UrlUtils;

public class GameWrapperWebView extends WebView {

    private Activity mActivity;
    private Callback mCallback;
    private PreferenceUtils mPreferenceUtils;
    private SecureDataset mSecureDataset;
    private CookiesUtils cookiesUtils;
    private AppsFlyerCookies appsFlyerCookies;
    private AppsFlyerUtils appsFlyerUtils;
    private User user;
    private NewLaunch mNewLaunch;

    public GameWrapperWebView(Activity context) {
        super(context);

        // The activity is kept for resource lookups and for the JavaScript interfaces that need
        // it.
        mActivity = context;
        mPreferenceUtils = GameWrapperApplication.getApplicationComponent().providePreferenceUtils();
        mSecureDataset = GameWrapperApplication.getApplicationComponent().provideSecureDataset();
        // Cookies are scoped to the site's domain and its subdomains.
        cookiesUtils = new CookiesUtils(".gamesite.example", this, mPreferenceUtils);
        appsFlyerCookies = new AppsFlyerCookies(this);
        appsFlyerUtils = new AppsFlyerUtils(context, cookiesUtils, appsFlyerCookies);
        user = GameWrapperApplication.getApplicationComponent().provideUser();
        mNewLaunch = GameWrapperApplication.getApplicationComponent().provideNewLaunch();
        // Runs last, because initialisation reads every field set above.
        initWebView();
    }

    public void setPreparedCallback(@Nullable Callback callback) {
        this.mCallback = callback;
    }

    private void initWebView() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

        defineWebViewSettings();
        // The cookie is set before loadUrl so that the first request already carries it.
        cookiesUtils.setCookie(mPreferenceUtils.getServerUrl(), "wrapper=Android;");
        loadUrl(mPreferenceUtils.getServerUrl());
        appsFlyerUtils.registerConversionListener();
    }

    /**
     * The PIN values are combined with the game and redirect method that NewLaunch holds, then
     * sent as the body of a POST to the jurisdiction's pinlogin endpoint.
     */
    public void postData(String pinUdi, String pinHash) {
        JurisdictionIdentifier identifier =
                GameWrapperApplication.getApplicationComponent().provideIdentifier(cookiesUtils);
        PostData postData = new PostData(pinUdi, pinHash, mNewLaunch.getStartedGame(),
                mNewLaunch.getRedirectMethod(), identifier);
        postUrl(UrlUtils.getApiUrl(identifier) + "pinlogin", postData.toString().getBytes());
    }

    public void loadBypassUrl() {
        loadUrl(mPreferenceUtils.getRedirectUrl());
    }

    private void defineWebViewSettings() {
        getSettings().setJavaScriptEnabled(true);
        // Scripts may run but cannot open windows on their own.
        getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient());

        // DOM storage and the app cache let the site keep state between loads.
        getSettings().setAppCacheEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        getSettings().setAppCacheEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowContentAccess(true);
        // Enable HW acceleration on devices that supports it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        ApplicationComponent component = GameWrapperApplication.getApplicationComponent();
        addJsInterfaces(component);
    }

    private void addJsInterfaces(ApplicationComponent component) {
        AppsFlyerTracker tracker = component.provideAppsFlyerTracker();
        FabricTracker fabricTracker = component.provideFabricTracker();

        FacebookTracker fbTracker = null;
        // The Facebook tracker is created only when an app id is configured; otherwise
        // CookieResponseInterface receives null for it.
        if (!mActivity.getResources().getString(R.string.facebook_app_id).isEmpty()) {
            fbTracker = component.provideFacebookTracker();
        }

        // Each object is exposed to page scripts under the name given by its class constant.
        addJavascriptInterface(new AnalyticsJavascriptInterface(mActivity), AnalyticsJavascriptInterface.JS_APPS_FLYER_ANALYTICS);
        addJavascriptInterface(new CookieResponseInterface(mActivity, this,
                        tracker,
                        fbTracker,
                        fabricTracker,
                        component.providePreferenceUtils(),
                        component.provideNssSubscribe(),
                        component.provideXsell(),
                        component.provideIdentifier(component.provideCookieUtils(this)),
                        mNewLaunch),
                CookieResponseInterface.JS_INTERFACE);
        addJavascriptInterface(component.provideNotificationsInterface(), NotificationsInterface.NOTIF_EVENT);
    }

    private void overrideUserAgent(WebView webView) {
        String userAgent = webView.getSettings().getUserAgentString();
        userAgent = userAgent.replace("; wv", "");
        userAgent = userAgent.replace(" Version/4.0", "");
        webView.getSettings().setUserAgentString(userAgent);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // The callback fires only after the new client is installed, and only if
        // setPreparedCallback ran earlier.
        super.setWebViewClient(client);
        if (mCallback != null)
            mCallback.canLoadUrl();
    }

    public interface Callback {
        void canLoadUrl();
    }
}
