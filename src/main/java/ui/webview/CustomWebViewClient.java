/*
 * Routes the game web view's navigations. Each main-frame URL and each loaded resource URL is
 * matched by substring against a list of navigation policies. The first match's action decides
 * what happens: open a browser, start the security or auth screen, report PIN outcomes to a
 * LoginCallback, or open an SSO redirect. Non-http URLs are handed to other apps or to the store.
 * Two flags track redirects, so the splash is removed only when a page finishes with no redirect
 * pending. Auth closing works only after setLoginCallback.
 */
package ui.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.facebook.FacebookSdk;

import data.objects.LoginStatus;
import data.objects.NavigationPolicyObject;

import domain.jurisdiction.JurisdictionIdentifier;
import domain.jurisdiction.JurisdictionListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import receivers.AuthReceiver;

import ui.GameWrapperApplication;
import ui.auth.AuthActivity;
import ui.security.SecurityOptionsActivity;
import ui.security.domain.NewLaunch;
import ui.webview.serialLoaders.ConsecutiveUrlLoader;

import util.ActivityUtils;
import util.ComponentOpener;
import util.CookiesUtils;
import util.LocalizationHelper;
import util.Log;
import util.PreferenceUtils;
import util.UrlUtils;

public class CustomWebViewClient extends WebViewClient {

    private Context context;
    private GameWrapperWebView webView;
    private FrameLayout parentLayout;
    private View splashScreen;

    /**
     * Set once the login action has started AuthActivity; the next navigation that matches no
     * policy then closes it, and this class never clears the flag again.
     */
    private boolean hideLogin = false;
    /**
     * Starts true so that the first navigation is not taken for a redirect.
     */
    private boolean webViewDidFinishLoading = true;
    private boolean webViewIsRedirecting = false;
    private boolean displaySplash;
    private CookiesUtils cookiesUtils;
    private PreferenceUtils preferenceUtils;
    private NewLaunch mNewLaunch;
    private JurisdictionIdentifier mJurisdictionIdentifier;
    private List<NavigationPolicyObject> navigationPolicyObjects;
    private ConsecutiveUrlLoader mLoader;
    private LoginCallback mLoginCallback;
    private LoginStatus loginStatus;

    /**
     * Receives login outcomes that are recognised from URLs the web view visits.
     */
    public interface LoginCallback {
        void finishAuthActivity();
        void invalidPin();
        void deletePin();
        void expiredPin();
    }

    public CustomWebViewClient(Context context,
                               GameWrapperWebView webView,
                               FrameLayout parentLayout,
                               View splashScreen,
                               PreferenceUtils preferenceUtils,
                               LoginStatus loginStatus) {
        this.context = context;
        this.webView = webView;
        this.parentLayout = parentLayout;
        this.splashScreen = splashScreen;
        this.cookiesUtils = GameWrapperApplication.getApplicationComponent().provideCookieUtils(webView);
        this.preferenceUtils = preferenceUtils;
        this.mNewLaunch = GameWrapperApplication.getApplicationComponent().provideNewLaunch();
        this.mJurisdictionIdentifier =
                GameWrapperApplication.getApplicationComponent().provideIdentifier(cookiesUtils);
        this.navigationPolicyObjects = GameWrapperApplication.getApplicationComponent().provideNavigationPolicyObject();
        this.loginStatus = loginStatus;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean override = false;
        // The first matching policy wins, and its action's result becomes the return value: true
        // stops the WebView from loading the URL, false lets it load.
        for (int i = 0; i < navigationPolicyObjects.size(); i++) {
            if (checkUrlPattern(url, navigationPolicyObjects.get(i))) {
                return performNavigationPolicyAction(url, navigationPolicyObjects.get(i).action);
            }
        }

        // A navigation that matches no policy after login started means the flow has moved on, so
        // the auth screen is dismissed.
        if (hideLogin) closeAuthActivity();

        // Any scheme other than http or https is never loaded in the WebView, because override
        // ends up true whether parsing succeeds or fails.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                String packageName = intent.getPackage();
                // Links such as tel: or mailto: name no package and open in the app that views them.
                if (packageName == null) {
                    ComponentOpener.openWebBrowser(context, url);
                    return true;
                }
                // If the named package is installed, it is launched; otherwise its store page is
                // opened.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    ComponentOpener.openApp(context, packageName);
                } else {
                    ComponentOpener.openPlayStore(context, packageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            override = true;
        } else {
            // A new http navigation before the previous page finished is treated as a redirect, so
            // the next onPageFinished keeps the splash up.
            if (!webViewDidFinishLoading)
                webViewIsRedirecting = true;
            webViewDidFinishLoading = false;
            override = false;
        }

        return override;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Resource loads trigger the same policy actions, but their result is ignored, so the
        // resource still loads even when an action such as login starts an activity.
        for (int i = 0; i < navigationPolicyObjects.size(); i++) {
            if (checkUrlPattern(url, navigationPolicyObjects.get(i))) {
                performNavigationPolicyAction(url, navigationPolicyObjects.get(i).action);
                break;
            }
        }
    }

    private boolean checkUrlPattern(String url, NavigationPolicyObject navigationPolicyObj) {
        boolean matches = false;
        for (int patternsIterator = 0; patternsIterator < navigationPolicyObj.patterns.size(); patternsIterator++) {
            // Plain substring matching, with no prefix or regex; a policy with an empty pattern
            // list never matches.
            if (url.contains(navigationPolicyObj.patterns.get(patternsIterator))) {
                matches = true;
                break;
            }
        }
        return matches;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webViewDidFinishLoading = false;

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        Log.e("debug", "onPageFinished");

        // On the main site, the app locale follows the "language" cookie, and a pending policy
        // bypass is cleared after the first finished page.
        if (url.contains("https://mcasino.gamesite.example")) {
            LocalizationHelper.setLocale(this.context, cookiesUtils.getCookie("language"));
            if (preferenceUtils.isPolicyBypass())
                preferenceUtils.storePolicyBypass(false);
        }

        // Example: a page is still loading when a redirect is intercepted, so redirecting is set;
        // that page's finish then only clears the flag, and the finish of the redirect target
        // detaches the splash.
        if (!webViewIsRedirecting)
            webViewDidFinishLoading = true;
        if (webViewDidFinishLoading && !webViewIsRedirecting) {
            ActivityUtils.detachView(splashScreen);

            // The attached check keeps the web view from being added to the parent twice.
            if (!ActivityUtils.isViewAttached(webView, parentLayout))
                ActivityUtils.attachView(parentLayout, webView);
        } else {
            webViewIsRedirecting = false;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load, so pages with certificate problems do not display.
        handler.cancel();
    }

    /**
     * Returns whether the URL was handled here; false lets the WebView load it as usual.
     */
    private boolean performNavigationPolicyAction(String url, String action) {
        boolean performed = true;
        switch (action) {
            case "external":
                ComponentOpener.openWebBrowser(context, url);
                break;
            case "security":
                webView.stopLoading();
                // The field is replaced with the localised context returned by setLocale, so every
                // later use of context in this class sees that locale.
                context = LocalizationHelper.setLocale(context, cookiesUtils.getCookie("language"));
                SecurityOptionsActivity.start(context);
                break;
            case "login":
                // An error URL, an active bypass or disabled auth options all skip the auth
                // screen, close any open one and let the page load.
                if (url.contains("error") || preferenceUtils.isPolicyBypass() || !preferenceUtils.isAuthOptionEnabled()) {
                    closeAuthActivity();
                    performed = false;
                } else if (preferenceUtils.hasJurisdictionChanged()) {
                    performed = false;
                } else {
                    // The URL and start data are saved first, so the auth flow can later return to
                    // this page.
                    preferenceUtils.storeRedirectUrl(url);
                    mNewLaunch.saveNewStart(url);
                    mNewLaunch.saveRedirectMethod(url);
                    webView.stopLoading();
                    context = LocalizationHelper.setLocale(context, cookiesUtils.getCookie("language"));
                    AuthActivity.start(context);
                    hideLogin = true;
                }
                break;
            // Returns false so the success page itself still loads after the auth screen closes.
            case "loginSuccess":
                closeAuthActivity();
                performed = false;
                break;
            // Only the invalid-PIN case stops the current load; deleted and expired still return
            // true, which suppresses a main-frame navigation.
            case "invalidPin":
                webView.stopLoading();
                if (mLoginCallback != null)
                    mLoginCallback.invalidPin();
                break;
            case "deletedPin":
                if (mLoginCallback != null)
                    mLoginCallback.deletePin();
                break;
            case "expiredPin":
                if (mLoginCallback != null)
                    mLoginCallback.expiredPin();
                break;
            case "redirect":
                // getRedirectUrl only returns null if encoding fails, which does not happen
                // because UTF-8 is supported on every Java platform.
                ComponentOpener.openWebBrowser(context, getRedirectUrl(url));
                break;
            default:
                performed = false;
                break;
        }
        return performed;
    }

    private void closeAuthActivity() {
        // Nothing here runs until setLoginCallback has been called, including the launch-state
        // resets.
        if (mLoginCallback != null) {
            mLoginCallback.finishAuthActivity();
            mNewLaunch.clearNewLaunchUrl();
            mNewLaunch.clearRedirectMethod();
            preferenceUtils.resetCounter();
            loginStatus.setLoginInProgress(true);
        }
    }

    public void setLoader(ConsecutiveUrlLoader loader) {
        this.mLoader = loader;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.mLoginCallback = loginCallback;
    }

    public void setJurisdictionIdentifier(JurisdictionIdentifier identifier) {
        // The identifier passed in is not stored; only a listener is registered on it.
        identifier.setListener(new JurisdictionListener() {
            @Override
            public void onJurisdictionChange(String oldJurisdiction, String newJurisdiction) {
                String old = FacebookSdk.getApplicationContext()
                        .getSharedPreferences("SSOID", Context.MODE_PRIVATE)
                        .getString("lastJurisdiction", "");
                Log.d("--->", "onJurisdictionChange: " + old + " - " + newJurisdiction);
                // The new jurisdiction is compared, case-insensitively, with the value saved under
                // "lastJurisdiction"; when none is saved, the default "" differs from any
                // non-empty name, which triggers the bypass.
                if (!old.equalsIgnoreCase(newJurisdiction)) {
                    preferenceUtils.storePolicyBypass(true);
                    AuthReceiver.tryBypassUrl(FacebookSdk.getApplicationContext());
                }
            }
        });
    }

    public String getRedirectUrl(String redirectUrl) {
        String url = null;
        try {
            url = UrlUtils.getBaseUrlForJurisdiction("https://assets.gamesite.%s.example/games-native/sso/", mJurisdictionIdentifier)
                    + "?return="
                    + URLEncoder.encode(redirectUrl, "UTF-8")
                    + "#" + preferenceUtils.getSessionToken();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
}
