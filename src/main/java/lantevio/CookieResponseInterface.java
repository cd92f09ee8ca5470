/*
 * Bridges JavaScript in a WebView to the app. The page reports login state, asks which of a list
 * of packages are installed, and asks to open an app. A login report that differs from the cached
 * User is written to that User, to private preferences and to PreferenceUtils, and is broadcast
 * under a permission. On the first move from a zero to a nonzero account id it also goes to the
 * analytics trackers and the notification subscription link. Package lookups answer by calling a
 * named JavaScript function on the UI thread, and openApp reads the jurisdiction that
 * userStateChanged stored to pick a sideload URL.
 */
package lantevio;

import analytics.apps_flyer.AppsFlyerTracker;
import analytics.fabric.FabricTracker;
import analytics.facebook.FacebookTracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import data.objects.User;

import domain.jurisdiction.JurisdictionIdentifier;
import domain.notifications.SubscribeUsecase;
import domain.userState.UserState;
import domain.xsell.XSellLocalDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import receivers.AuthReceiver;
import receivers.SingleSignOnReceiver;

import ui.GameWrapperApplication;
import ui.main.presenters.Callback;
import ui.security.domain.NewLaunch;

import util.ComponentOpener;
import util.Log;
import util.NavPolicyUtils;
import util.PreferenceUtils;
import util.Utils;

public final class CookieResponseInterface {
    public static final String JS_INTERFACE = "GAW";
    private Activity mContext;
    private WebView mWebView;
    private final AppsFlyerTracker mAppsFlyerTracker;
    private FabricTracker mFabricTracker;
    private FacebookTracker mFacebookTracker;
    private PreferenceUtils preferenceUtils;
    private SubscribeUsecase subscription;
    private User user;
    private XSellLocalDatasource mXSellLocalDatasource;
    private JurisdictionIdentifier mJurisdictionIdentifier;
    private NewLaunch mNewLaunch;

    public CookieResponseInterface(Activity context, WebView webView, AppsFlyerTracker appsFlyerTracker,
                                   FacebookTracker fbTracker, FabricTracker fabricTracker, PreferenceUtils
                                           preferenceUtils, SubscribeUsecase subscription, XSellLocalDatasource
                                           xSellLocalDatasource, JurisdictionIdentifier jurisdictionIdentifier,
                                   NewLaunch newLaunch) {
        mContext = context;
        mWebView = webView;
        mAppsFlyerTracker = appsFlyerTracker;
        mFabricTracker = fabricTracker;
        mFacebookTracker = fbTracker;
        this.preferenceUtils = preferenceUtils;
        this.subscription = subscription;
        // The User comes from the application component, not the constructor; isDifferentUserState
        // compares each incoming report against it.
        user = GameWrapperApplication.getApplicationComponent().provideUser();
        mXSellLocalDatasource = xSellLocalDatasource;
        mJurisdictionIdentifier = jurisdictionIdentifier;
        mNewLaunch = newLaunch;
    }

    /**
     * JavaScript calls this on a WebView background thread. A report whose fields all equal the
     * cached User does nothing, so repeated identical reports cause no writes, broadcast or
     * tracking.
     */
    @JavascriptInterface
    public void userStateChanged(boolean isLoggedIn, long accountId, String ssoid, String jurisdiction,
                                 String username) {
        if (isDifferentUserState(isLoggedIn, accountId, ssoid, jurisdiction, username)) {
            // The raw token is also kept in its own private preferences file, using the same name
            // as its key.
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("SSOID", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("SSOID", ssoid);
            editor.commit();
            Log.e("GAW isLoggedIn", String.valueOf(isLoggedIn));
            Log.e("GAW accountId", String.valueOf(accountId));
            Log.e("GAW jurisdiction", jurisdiction);
            Log.e("GAW username", username);
            user.setLoggedIn(isLoggedIn);
            user.setAccountId(accountId);
            user.setSessionToken(ssoid);
            user.setJurisdiction(jurisdiction);
            user.setUsername(username);

            // The broadcast carries the token and login flag. The permission argument limits
            // delivery to receivers holding it, and FLAG_INCLUDE_STOPPED_PACKAGES also reaches
            // apps in the stopped state.
            Intent intent = new Intent("com.paddypowerbetfair.release.action.TOKEN_CHANGED");
            intent.putExtra(SingleSignOnReceiver.EXTRA_SESSION_TOKEN, user.getSessionToken());
            intent.putExtra(SingleSignOnReceiver.EXTRA_IS_LOGGED_IN, user.isLoggedIn());
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(intent, "com.paddypowerbetfair.release.permission.SSO");

            // The stored id is read before storeAccountId below overwrites it, so this runs only
            // on a move from 0 to nonzero. For example, stored 0 and incoming 12345 tracks one
            // login; the next report with 12345 finds 12345 stored and skips.
            if (preferenceUtils.getAccountId() == 0L && accountId != 0L) {
                mAppsFlyerTracker.trackLoginEvent(accountId);
                if (mFacebookTracker != null) mFacebookTracker.trackLoginEvent();
                if (mFabricTracker != null) mFabricTracker.trackLoginEvent();
                // Links the notification subscription to the session token; success and failure
                // are only logged.
                subscription.doLink(ssoid, new Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
            }

            // On logout the incoming jurisdiction is replaced by the one saved at the last login,
            // so the stored UserState still has a jurisdiction for openApp's sideload lookup.
            UserState userState = new UserState(isLoggedIn, accountId, ssoid, jurisdiction, username);
            if (isLoggedIn) {
                mJurisdictionIdentifier.save(jurisdiction);
            } else {
                userState.setJurisdiction(mJurisdictionIdentifier.getJurisdiction());
            }

            preferenceUtils.storeAccountId(accountId);
            preferenceUtils.storeUserState(userState);
            preferenceUtils.storePolicyBypass(false);

            // Setup is requested only on the first login and only when the nav-policy bypass is
            // off; every login clears the first-login flag either way.
            if (isLoggedIn) {
                if (!NavPolicyUtils.bypassNavPolicySecurity() && preferenceUtils.isFirstLogin()) {
                    AuthReceiver.tryShowSetup(mContext);
                }
                preferenceUtils.storeFirstLogin(false);
            }

            // Cross-sell jurisdictions come from the server list held in preferences when that
            // flag is set; otherwise the local datasource loads itself, at most once.
            if (preferenceUtils.isXSellFromServer()) {
                mXSellLocalDatasource.setJurisdictions(preferenceUtils.getXsellJurisdictions());
            } else {
                if (!mXSellLocalDatasource.isLoaded()) {
                    mXSellLocalDatasource.load();
                }
            }
        }
    }

    /**
     * The three strings use Objects.equals, so a null on either side compares without throwing.
     */
    private boolean isDifferentUserState(boolean isLoggedIn, long accountId, String ssoid, String jurisdiction,
                                         String username) {
        return user.isLoggedIn() != isLoggedIn ||
                user.getAccountId() != accountId ||
                !Objects.equals(user.getSessionToken(), ssoid) ||
                !Objects.equals(user.getJurisdiction(), jurisdiction) ||
                !Objects.equals(user.getUsername(), username);
    }

    /**
     * A login-only report fills in a zero account id and empty strings. It still counts as a
     * change whenever the cached fields differ from those defaults.
     */
    @JavascriptInterface
    public void userStateChanged(boolean isLoggedIn) {
        userStateChanged(isLoggedIn, 0L, "", "", "");
    }


    /**
     * callback is a dotted path to a JavaScript function. The package checks run on the calling
     * thread, and only the reply is posted to the UI thread, where evaluateJavascript must run.
     */
    @JavascriptInterface
    public void installedApps(String callback, String... packages) {
        List<String> installedPackages = new ArrayList<>();
        for (String packageName : packages) {
            if (Utils.isPackageInstalled(mContext, packageName)) {
                installedPackages.add(packageName);
            }
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // The script walks window along the dotted path, keeping the parent, and calls the
                // function with that parent as this; for example "app.cb" calls window.app.cb with
                // window.app as this. Gson writes the name and the array as JSON literals, so
                // quotes inside them cannot break the script.
                mWebView.evaluateJavascript("(function(n,a,m){var o=window,t=window,p=n.split('.');"
                        + "for(var i=0;i<p.length;i++){t=o;o=o[p[i]];}o.call(t,a,m);})("
                        + gson.toJson(callback) + "," + gson.toJson(installedPackages.toArray()) + "," +
                        Utils.isMarketVersion(mContext) + ");", null);
            }
        });
    }

    /**
     * An installed package is launched. Otherwise a market build opens the store page, and any
     * other build opens the datasource's sideload URL for the stored jurisdiction.
     */
    @JavascriptInterface
    public void openApp(String appPackage) {
        if (Utils.isPackageInstalled(mContext, appPackage)) {
            ComponentOpener.openApp(mContext, appPackage);
        } else {
            if (Utils.isMarketVersion(mContext)) {
                ComponentOpener.openPlayStore(mContext, appPackage);
            } else {
                String jurisdiction = preferenceUtils.getUserState().getJurisdiction();
                String sideloadURL = mXSellLocalDatasource.getSideloadUrl(jurisdiction, appPackage);
                ComponentOpener.openWebBrowser(mContext, sideloadURL);
            }
        }
    }
}
