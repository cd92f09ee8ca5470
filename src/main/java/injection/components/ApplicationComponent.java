/*
 * Declares the objects the application obtains from its component: context, analytics loggers and
 * trackers, preference and network helpers, broadcast receivers, the web view, the jurisdiction
 * classes and the cross-sell datasource. Several providers take a collaborator as an argument,
 * which fixes an order: a GameWrapperWebView from provideWebView feeds provideCookieUtils, whose
 * result feeds provideIdentifier, which in turn feeds provideVerifier. The navigation policy and
 * the AppsFlyer conversion data also have setters, so the component holds shared state as well as
 * creating objects.
 */
package injection.components;

import analytics.apps_flyer.AppsFlyerTracker;
import analytics.fabric.FabricTracker;
import analytics.facebook.FacebookTracker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.answers.Answers;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import data.objects.NavigationPolicyObject;
import data.objects.User;
import data.security.SecureDataset;

import domain.jurisdiction.JurisdictionIdentifier;
import domain.jurisdiction.JurisdictionVerifier;
import domain.notifications.SubscribeUsecase;
import domain.xsell.XSellLocalDatasource;

import java.util.List;
import java.util.Map;

import lantevio.NotificationsInterface;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import receivers.AuthReceiver;
import receivers.NetworkChangeReceiver;
import receivers.NotificationReceiver;

import ui.security.domain.NewLaunch;
import ui.webview.GameWrapperWebView;

import util.CookiesUtils;
import util.PreferenceUtils;
import util.Utils;
import util.network.NetworkUtils;

public interface ApplicationComponent {

    Context provideContext();

    List<NavigationPolicyObject> provideNavigationPolicyObject();

    /**
     * In ApplicationModule, a value set here is returned until it is null or empty; at that point
     * the stored configuration is read again.
     */
    void setNavigationPolicyObject(List<NavigationPolicyObject> navigationPolicyObjects);

    Map<String, String> provideAppsFlyerConversionData();

    void setAppsFlyerConversionData(Map<String, String> conversionData);

    AppsFlyerLib provideAppsFlyerLib();

    AppsFlyerTracker provideAppsFlyerTracker();

    AppEventsLogger provideFacebookAppEventsLogger();

    Answers provideFabricEventsLogger();

    PreferenceUtils providePreferenceUtils();

    SecureDataset provideSecureDataset();

    NetworkUtils provideNetworkCalls();

    /**
     * Two overloads exist. This one supplies a non-logging interceptor itself, while the other
     * takes the caller's interceptor.
     */
    OkHttpClient provideUnsafeClient();

    BroadcastReceiver provideNetworkReceiver(NetworkChangeReceiver.ConnectivityReceiverListener listener);

    BroadcastReceiver provideNotificationReceiver(NotificationReceiver.NotificationsCallback listener);

    BroadcastReceiver provideAuthReceiver(AuthReceiver.AuthCallback listener);

    NotificationsInterface provideNotificationsInterface();

    SubscribeUsecase provideNssSubscribe();

    NewLaunch provideNewLaunch();

    Utils provideUtilsClass();

    User provideUser();

    FacebookTracker provideFacebookTracker();

    FabricTracker provideFabricTracker();

    GameWrapperWebView provideWebView(Activity activity);

    XSellLocalDatasource provideXsell();

    JurisdictionVerifier provideVerifier(JurisdictionIdentifier identifier);

    JurisdictionIdentifier provideIdentifier(CookiesUtils cookiesUtils);

    /**
     * ApplicationModule caches the result, so the web view passed on the first call is the one
     * kept.
     */
    CookiesUtils provideCookieUtils(GameWrapperWebView webView);

    Gson provideGson();

    OkHttpClient provideUnsafeClient(HttpLoggingInterceptor interceptor);

    OkHttpClient provideOkHttpClient();
}
