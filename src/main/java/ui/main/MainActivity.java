/*
 * Hosts the app's single full-screen WebView inside a code-built FrameLayout, together with a
 * splash view and a no-connection view, and acts as the MVP view that MainPresenter drives.
 * onCreate gathers dependencies from the application component, registers receivers, shows the
 * splash, installs the web clients and starts the presenter. Connectivity and notification
 * receivers are registered in onStart and unregistered in onStop. onResume syncs the session
 * cookies from stored preferences. The WebChromeClient routes camera permission requests and image
 * file choosers through Android runtime permissions and activity results, which the matching
 * callbacks below complete.
 */
package ui.main;

import analytics.fabric.FabricTracker;
import analytics.facebook.FacebookTracker;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.betfair.R;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.gson.Gson;

import data.objects.LoginStatus;
import data.objects.User;

import domain.forceUpdate.Update;
import domain.jurisdiction.JurisdictionIdentifier;
import domain.jurisdiction.JurisdictionVerifier;
import domain.notifications.FcmNotification;
import domain.notifications.FcmService;
import domain.xsell.XSellRemoteDatasource;

import io.fabric.sdk.android.Fabric;

import mvp.BaseActivity;

import receivers.AuthReceiver;
import receivers.NetworkChangeReceiver;
import receivers.NotificationReceiver;

import ui.GameWrapperApplication;
import ui.auth.SetupActivity;
import ui.auth.domain.LoginMethods;
import ui.auth.receivers.LoginReceiver;
import ui.block_app.BlockAppActivity;
import ui.main.presenters.GeofencingPresenter;
import ui.main.presenters.NavigationPolicyPresenter;
import ui.main.presenters.UpdatesPresenter;
import ui.webview.CustomWebViewClient;
import ui.webview.GameWrapperWebView;

import util.ActivityUtils;
import util.AdobeUtils;
import util.AlertUtils;
import util.ComponentOpener;
import util.CookiesUtils;
import util.FingerprintUtils;
import util.LocalizationHelper;
import util.Log;
import util.PreferenceUtils;
import util.UrlUtils;
import util.Utils;
import util.network.NetworkUtils;

public class MainActivity extends BaseActivity<MainContract.View, MainContract.Presenter> implements MainContract.View, NetworkChangeReceiver.ConnectivityReceiverListener, NotificationReceiver.NotificationsCallback, AuthReceiver.AuthCallback {

    /**
     * Request code for the image chooser; onActivityResult answers the pending file callback on
     * return.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Request code for the camera permission; onRequestPermissionsResult only handles a result
     * carrying this code.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * Cookie name for the session token that onResume writes to or deletes from the stored domain.
     */
    private static final String HEADER_SESSION_COOKIE_NAME = "ssoid";

    private BroadcastReceiver networkChangeReceiver;
    private BroadcastReceiver notificationReceiver;
    private BroadcastReceiver authReceiver;

    private FacebookTracker facebookTracker;
    private FabricTracker fabricTracker;

    private GameWrapperWebView webview;
    private PreferenceUtils mPreferenceUtils;
    private NetworkUtils networkUtils;
    private LoginStatus loginStatus;
    /**
     * Set to true when the no-connection layout is shown and passed to the presenter on every
     * connectivity change.
     */
    private boolean reloadWebView;
    /**
     * False until the first onPause, so onResume only checks for a changed session after the
     * activity has been paused once.
     */
    private boolean appIsRunning;
    private CookiesUtils cookiesUtils;
    private Context languageContext;
    /**
     * Last WebView permission request, kept so it can be granted once the runtime camera
     * permission result arrives.
     */
    private PermissionRequest permissionRequest;
    /**
     * Launch intent, kept so the prepared callback can read and then clear its notification
     * extras.
     */
    private Intent intent;
    private View internetLayout;
    private View splash;
    private FrameLayout parentLayout;
    private ImageView retryImage;
    private TextView noInternetText;
    private TextView pleaseReconnectText;
    private TextView retryText;
    private TextView splashText;
    private Gson gson;
    private User user;
    private Utils utils;

    /**
     * Pending WebView file-chooser callback; it must be answered exactly once, with results or
     * null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate; createPresenter reads networkUtils, mPreferenceUtils,
        // cookiesUtils, gson and utils, so these must already be set.
        mPreferenceUtils = GameWrapperApplication.getApplicationComponent().providePreferenceUtils();
        networkUtils = GameWrapperApplication.getApplicationComponent().provideNetworkCalls();
        utils = GameWrapperApplication.getApplicationComponent().provideUtilsClass();
        networkChangeReceiver = GameWrapperApplication.getApplicationComponent().provideNetworkReceiver(this);
        notificationReceiver = GameWrapperApplication.getApplicationComponent().provideNotificationReceiver(this);
        user = GameWrapperApplication.getApplicationComponent().provideUser();
        gson = GameWrapperApplication.getApplicationComponent().provideGson();
        authReceiver = GameWrapperApplication.getApplicationComponent().provideAuthReceiver(this);
        webview = GameWrapperApplication.getApplicationComponent().provideWebView(this);
        cookiesUtils = GameWrapperApplication.getApplicationComponent().provideCookieUtils(webview);

        // The presenter field is used from here on, so the base class has created it by this
        // point.
        super.onCreate(savedInstanceState);
        AuthReceiver.register(this, (AuthReceiver) authReceiver);
        Fabric.with(this, new Crashlytics());
        presenter.updateServerUrl();
        initializeView();
        // The splash is attached right after the content view is set, so it shows while the page
        // loads.
        setContentView(parentLayout);
        addSplash();
        ActivityUtils.debugDeeplink(getIntent(), mPreferenceUtils);
        intent = getIntent();

        // Runs once the WebView reports it can load URLs; a notification URL loaded earlier would
        // be lost.
        webview.setPreparedCallback(new GameWrapperWebView.Callback() {
            @Override
            public void canLoadUrl() {
                tryLoadFromNotification(intent, webview);

                // Clearing the extras stops the same notification from being handled again if this
                // intent is read later.
                if (intent.getExtras() != null) {
                    intent.replaceExtras((Bundle) null);
                }
            }
        });

        reloadWebView = false;
        mPreferenceUtils.storePolicyBypass(false);
        fabricTracker = new FabricTracker(this);
        fabricTracker.trackAppLaunch();

        // The Facebook tracker is created only when an app id is configured, which is why
        // firstLaunchFlow null-checks it.
        if (!getResources().getString(R.string.facebook_app_id).isEmpty()) {
            facebookTracker = new FacebookTracker();
            facebookTracker.trackAppLaunch();
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }

        // Created before setWebViewClient hands it to CustomWebViewClient.
        loginStatus = new LoginStatus();
        setWebViewClient();
        reloadWebView = false;

        presenter.start();

        // Locale-adjusted context built from the "language" cookie; BlockAppActivity and
        // SetupActivity are started from it.
        languageContext = LocalizationHelper.setLocale(this, cookiesUtils.getCookie("language"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocalizationHelper before the activity uses it, so
        // resources follow the stored locale.
        super.attachBaseContext(LocalizationHelper.onAttach(base));
    }

    /**
     * If the intent came from an FCM notification, loads its marketing URL and reports the opening
     * with its message and delivery ids. Otherwise the page is left as it is.
     */
    public void tryLoadFromNotification(Intent intent, WebView webView) {
        Utils.checkNotNull(intent);
        Utils.checkNotNull(webView);

        if (FcmService.isFcmNotification(intent)) {
            FcmNotification notification = FcmService.getNotificationFromIntent(intent);
            webView.loadUrl(notification.getMarketingUrl());
            AdobeUtils.notifyOpening(notification.getMessageId(), notification.getDeliveryId());
        }

        // Removing the prepared callback makes this a one-shot step for each activity instance.
        webview.setPreparedCallback(null);
    }

    /**
     * Builds the parent layout together with the splash and no-connection views.
     */
    private void initializeView() {
        initializeParentView();
        // One MATCH_PARENT parameter object is shared by the WebView, the splash and the
        // no-connection view, so each one fills the parent FrameLayout when stacked.
        FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(webViewLayoutParams);
        splash = getLayoutInflater().inflate(R.layout.splash, null);
        splash.setLayoutParams(webViewLayoutParams);
        internetLayout = getLayoutInflater().inflate(R.layout.internet_layout, null);
        internetLayout.setLayoutParams(webViewLayoutParams);

        retryImage = internetLayout.findViewById(R.id.retry_image);
        noInternetText = internetLayout.findViewById(R.id.no_internet_text_view);
        pleaseReconnectText = internetLayout.findViewById(R.id.please_reconnect_text_view);
        retryText = internetLayout.findViewById(R.id.retry_text);

        splashText = splash.findViewById(R.id.loading_text);

        // When the jurisdiction check passes, the splash logo is replaced by the alternate white
        // logo drawable.
        if(shouldShowApostrophe()) {
            ImageView logo = splash.findViewById(R.id.logoSplash);
            logo.setImageResource(R.drawable.white_logo_it);
        }
    }

    /**
     * Builds a jurisdiction verifier from the cookie-backed identifier and reports whether the
     * jurisdiction is Italy, together with a constant string test.
     */
    private boolean shouldShowApostrophe() {
        JurisdictionIdentifier identifier = GameWrapperApplication.getApplicationComponent().provideIdentifier(cookiesUtils);
        JurisdictionVerifier jurisdictionVerifier = GameWrapperApplication.getApplicationComponent().provideVerifier(identifier);
        return jurisdictionVerifier.isItaly() && "bfcasino-android-app".contains("bfcasino");
    }

    /**
     * The root is built in code with the splash background drawable, so that background shows
     * behind any view that is not yet attached.
     */
    @SuppressWarnings("deprecation")
    private void initializeParentView() {
        parentLayout = new FrameLayout(this);
        FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        parentLayout.setLayoutParams(parentLayoutParams);
        parentLayout.setBackground(ContextCompat.getDrawable(this,R.drawable.splash_background));
    }

    /**
     * Reloads the splash and no-connection texts from a context localized to the given language.
     * It runs before each of those views is attached, so they reflect the current cookie.
     */
    private void updateLanguage(String language) {
        Context context = LocalizationHelper.setLocale(this, language);
        Resources resources = context.getResources();
        splashText.setText(resources.getString(R.string.loading));
        noInternetText.setText(resources.getString(R.string.no_internet_connection));
        pleaseReconnectText.setText(resources.getString(R.string.please_reconnect));
        retryText.setText(resources.getString(R.string.try_again));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both registrations here are undone in onStop, so receivers are only active while the
        // activity is visible.
        ActivityUtils.startConnectivityIntentFilter(this, networkChangeReceiver);
        // Local broadcast only. Senders must use LocalBroadcastManager with this action.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
                new IntentFilter(FcmService.NOTIFICATION_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The stored preferences are the source of truth here, and the in-memory user token is
        // only compared against them.
        String sessionToken = mPreferenceUtils.getSessionToken();
        String userSessionToken = user.getSessionToken();
        boolean isLoggedIn = mPreferenceUtils.isLoggedIn();

        // Logged in with a token, for example "abc": writes "ssoid=abc" and "loggedIn=true" to the
        // domain and ends any login in progress.
        if (isLoggedIn && sessionToken != null && !sessionToken.isEmpty()) {
            cookiesUtils.setCookie(mPreferenceUtils.getDomainUrl(), HEADER_SESSION_COOKIE_NAME + "=" + sessionToken);
            cookiesUtils.setCookie(mPreferenceUtils.getDomainUrl(), "loggedIn" + "=" + isLoggedIn);
            loginStatus.setLoginInProgress(false);
        } else if (!loginStatus.isLoginInProgress()) {
            cookiesUtils.deleteCookie(mPreferenceUtils.getDomainUrl(), HEADER_SESSION_COOKIE_NAME);
            cookiesUtils.deleteCookie(mPreferenceUtils.getDomainUrl(), "loggedIn");
        }

        webview.onResume();

        // After at least one pause, the page is reloaded when both tokens exist and differ, so it
        // picks up the new session.
        if (appIsRunning && sessionToken != null && userSessionToken != null && !userSessionToken.equals(sessionToken)) {
            reloadWebView();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it keeps onStop from crashing.
        try {
            unregisterReceiver(networkChangeReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the AuthReceiver registration in onCreate.
        AuthReceiver.unregister(this, authReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webview.onPause();
        appIsRunning = true;
    }

    @Override
    public void showDeprecatedAlert(String message) {
        // Optional update prompt: Cancel just closes the dialog, and OK opens the update page.
        new AlertDialog.Builder(this)
                .setTitle(R.string.update)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ComponentOpener.openUpdatePage(MainActivity.this);
                    }
                })
                .show();
    }

    @Override
    public void showObsoleteAlert(String message) {
        // Not cancelable and without a negative button, so the dialog can only be closed through
        // the OK action that opens the update page.
        new AlertDialog.Builder(this)
                .setTitle(R.string.update)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ComponentOpener.openUpdatePage(MainActivity.this);
                    }
                })
                .show();
    }

    @Override
    public void showUpdateAlert(String message) {
        final Update update = new Update(this);
        // The dialog only appears once the stored Update timer has expired.
        if (update.didExpireTimer()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.update)
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both buttons save the timer, which restarts the wait before this
                            // prompt can appear again.
                            update.saveTimer();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            update.saveTimer();
                            // Opens a fixed page in the external browser rather than the store
                            // update page.
                            ComponentOpener.openWebBrowser(MainActivity.this, "https://assets.gamevendor.example/games-native/android/casino/index.html");
                        }
                    })
                    .show();
        }
    }

    @Override
    public void blockAppUsage() {
        // Started from languageContext, the locale-adjusted context built in onCreate.
        BlockAppActivity.start(languageContext);
    }

    @Override
    public void firstLaunchFlow() {
        // The tracker is null when no Facebook app id is configured.
        if (null != facebookTracker) {
            facebookTracker.trackAppInstallFirstLaunchEvent();
        }

        fabricTracker.trackAppInstallFirstLaunchEvent();
    }

    @Override
    protected MainContract.Presenter createPresenter() {
        // A single identifier, resolved from the cookies, is shared by the geofencing
        // sub-presenter and MainPresenter.
        JurisdictionIdentifier identifier = GameWrapperApplication.getApplicationComponent().provideIdentifier(cookiesUtils);
        UpdatesPresenter updatesPresenter = new UpdatesPresenter(networkUtils, this, gson);
        NavigationPolicyPresenter navigationPolicyPresenter = new NavigationPolicyPresenter(networkUtils, mPreferenceUtils);
        GeofencingPresenter geofencingPresenter = new GeofencingPresenter(networkUtils, utils, identifier);
        XSellRemoteDatasource xSellRemoteDatasource = new XSellRemoteDatasource(mPreferenceUtils, networkUtils);
        return new MainPresenter(mPreferenceUtils, geofencingPresenter, navigationPolicyPresenter, updatesPresenter, identifier, xSellRemoteDatasource);
    }

    @Override
    public void refreshUrl() {
        // Loads whatever server URL is stored in preferences, which updateServerUrl is asked to
        // refresh during onCreate.
        webview.loadUrl(mPreferenceUtils.getServerUrl());
    }

    @Override
    public void onBackPressed() {
        // The identity domain depends on the jurisdiction, so it is resolved on each press.
        JurisdictionIdentifier jurisdictionIdentifier = GameWrapperApplication.getApplicationComponent().provideIdentifier(cookiesUtils);
        String identityDomainForCurrentJurisdiction = UrlUtils.getIdentityDomainUrlForJurisdiction(jurisdictionIdentifier);
        String lastUrl = UrlUtils.getLastUrl(webview);

        // Back steps through WebView history unless the last URL is on the identity domain;
        // otherwise the default back behaviour applies.
        if (webview.canGoBack() && !lastUrl.contains(identityDomainForCurrentJurisdiction)) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Passes the current URL and the reload flag so the presenter can decide whether to reload
        // or show the offline view.
        presenter.onNetworkConnectionChanged(isConnected, webview.getUrl(), reloadWebView);
    }

    @Override
    public void hideNoInternetConnectionLayout() {
        // Hiding the offline view is done by installing fresh web clients, which build a new
        // CustomWebViewClient around the same splash and login status.
        setWebViewClient();
    }

    @Override
    public boolean isFromMarket() {
        return Utils.isMarketVersion(this);
    }

    @Override
    public void showNoInternetConnectionLayout() {
        // Marks that a reload is needed once the connection returns.
        reloadWebView = true;
        addInternetLayout();
        Log.e("debug", "addView(internetLayout)");
    }

    @Override
    public void reloadWebView() {
        webview.reload();
    }

    @Override
    public void addWebview() {
        // attachView places the WebView inside the shared parent layout; addInternetLayout and
        // addSplash attach their views the same way.
        ActivityUtils.attachView(parentLayout, webview);
    }

    @Override
    public void addInternetLayout() {
        updateLanguage(cookiesUtils.getCookie("language"));
        ActivityUtils.attachView(parentLayout, internetLayout);
    }

    @Override
    public void addSplash() {
        updateLanguage(cookiesUtils.getCookie("language"));
        ActivityUtils.attachView(parentLayout, splash);
    }

    /**
     * Its signature fits an XML onClick handler; the presenter performs the retry.
     */
    public void buttonAction(View v) {
        presenter.retryConnection();
    }

    @Override
    public void setAnimationToImage() {
        // Starts the rotate animation on the retry icon.
        retryImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
    }

    @Override
    public void setWebViewClient() {
        // A new client is built on every call and shares the activity's loginStatus, so login
        // progress survives a client swap.
        CustomWebViewClient customWebViewClient = new CustomWebViewClient(this, webview, parentLayout, splash, mPreferenceUtils, loginStatus);
        customWebViewClient.setLoginCallback(PIN_CALLBACK);
        customWebViewClient.setJurisdictionIdentifier(GameWrapperApplication.getApplicationComponent().provideIdentifier(cookiesUtils));

        webview.setWebViewClient(customWebViewClient);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Stored first, so onRequestPermissionsResult can still grant it after the
                // permission dialog.
                permissionRequest = request;

                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                } else {
                    grantCameraResource(request);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
                // Any earlier chooser that was never answered gets null, because the WebView needs
                // every callback answered.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }

                mFilePathCallback = filePath;
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

                // The chosen image is delivered to onActivityResult under INPUT_FILE_REQUEST_CODE.
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                // Returning true tells the WebView that the app handles the chooser.
                return true;
            }
        });
    }

    /**
     * Turns WebView login events into LoginReceiver broadcasts; an expired PIN also loads the
     * bypass URL.
     */
    private final CustomWebViewClient.LoginCallback PIN_CALLBACK = new CustomWebViewClient.LoginCallback() {
        @Override
        public void invalidPin() {
            LoginReceiver.sendInvalidPin(MainActivity.this);
        }

        @Override
        public void deletePin() {
            LoginReceiver.sendDeletePin(MainActivity.this);
        }

        @Override
        public void finishAuthActivity() {
            LoginReceiver.sendSuccess(MainActivity.this);
        }

        @Override
        public void expiredPin() {
            LoginReceiver.sendExpiredPin(MainActivity.this);
            loadBypassUrl();
        }
    };

    @Override
    public void showPromotion(FcmNotification fcmNotification) {
        AlertUtils.showPromotion(webview, fcmNotification);
    }

    @Override
    public void showMessage(FcmNotification fcmNotification) {
        AlertUtils.showMessage(webview, fcmNotification);
    }

    @Override
    public void postData(String udi, String hash) {
        // Forwards the two values to the WebView's own postData.
        webview.postData(udi, hash);
    }

    @Override
    public void loadBypassUrl() {
        webview.loadBypassUrl();
    }

    @Override
    public void showSetup() {
        // The verifier here is built from the stored user state, not from the cookie identifier.
        JurisdictionVerifier jurisdictionVerifier = new JurisdictionVerifier(mPreferenceUtils.getUserState());
        LoginMethods loginMethods = LoginMethods.createInstance(jurisdictionVerifier);

        // Parsed as pin || (fingerprint && hardware): a visible PIN is enough on its own, while
        // fingerprint also needs the hardware.
        if (loginMethods.isPinVisible() || loginMethods.isFingerprintVisible() && FingerprintUtils.checkFingerprintHardware(this)) {
            SetupActivity.start(languageContext, loginMethods);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays null on cancel or when there is no data, which tells the WebView that no file was
        // chosen.
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();

            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // The callback is lost if the activity was recreated while the chooser was open
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(results);
        }
        // Cleared so a later chooser starts without a stale callback.
        mFilePathCallback = null;
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    private void grantCameraResource(PermissionRequest request) {
        // Below Lollipop nothing happens and the request is neither granted nor denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] resources = request.getResources();
            if (resources != null) {
                for (String resource : resources) {
                    // Only video capture is granted, even if other resources were requested
                    // together with it.
                    if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                        request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                        return;
                    }
                }
            }
            // Reached when video capture is not among the requested resources.
            request.deny();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes fall through to the base activity.
        if (requestCode == REQUEST_CAMERA) {
            // Only a single granted result completes the stored WebView request.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissionRequest != null) {
                    grantCameraResource(permissionRequest);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
