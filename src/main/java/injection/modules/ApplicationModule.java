/*
 * Implements the application component by hand. Gson, NetworkUtils, PreferenceUtils, OkHttpClient,
 * the cookie helper, User, Utils and the analytics loggers are created lazily on first request and
 * cached in fields. Trackers, receivers, datasources and jurisdiction objects are built anew on
 * every call. Providers call each other: Gson feeds NetworkUtils, and PreferenceUtils feeds the
 * navigation policy, notifications, cookies and jurisdiction checks.
 */
package injection.modules;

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
import com.google.gson.GsonBuilder;

import data.objects.NavigationPolicyObject;
import data.objects.User;
import data.security.SecureDataset;

import domain.jurisdiction.JurisdictionIdentifier;
import domain.jurisdiction.JurisdictionVerifier;
import domain.notifications.SubscribeUsecase;
import domain.userState.UserState;
import domain.xsell.XSellLocalDatasource;

import injection.components.ApplicationComponent;

import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lantevio.NotificationsInterface;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;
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

public class ApplicationModule implements ApplicationComponent {

    /**
     * Set once in the constructor; every context-based provider hands out this same instance.
     */
    private Context context;
    /**
     * Cache for the navigation policy. A null or empty value means the list is reloaded from
     * preferences.
     */
    private List<NavigationPolicyObject> navigationPolicyObject;
    private Map<String, String> conversionData;
    private AppsFlyerLib appsFlyerLib;
    private PreferenceUtils preferenceUtils;
    private NetworkUtils networkCalls;
    private CookiesUtils mCookiesUtils;
    private Gson gson;
    private OkHttpClient okHttpClient;

    public ApplicationModule(Context context) {
        this.context = context;
    }

    @Override
    public Context provideContext() {
        return this.context;
    }

    @Override
    public List<NavigationPolicyObject> provideNavigationPolicyObject() {
        // A null or empty cached list triggers a read of the stored configuration. If the stored
        // configuration is itself empty, it is read again on every call.
        if (navigationPolicyObject == null || navigationPolicyObject.isEmpty()) {
            navigationPolicyObject = providePreferenceUtils().getCurrentConfiguration();
        }
        return navigationPolicyObject;
    }

    @Override
    public void setNavigationPolicyObject(List<NavigationPolicyObject> navigationPolicyObject) {
        this.navigationPolicyObject = navigationPolicyObject;
    }

    @Override
    public Map<String, String> provideAppsFlyerConversionData() {
        // Null until setAppsFlyerConversionData runs; no default is supplied.
        return conversionData;
    }

    @Override
    public void setAppsFlyerConversionData(Map<String, String> map) {
        this.conversionData = map;
    }

    @Override
    public AppsFlyerLib provideAppsFlyerLib() {
        // The first call caches the library's shared instance, and later calls return that same
        // object.
        if (appsFlyerLib == null) {
            appsFlyerLib = AppsFlyerLib.getInstance();
        }
        return appsFlyerLib;
    }

    @Override
    public AppsFlyerTracker provideAppsFlyerTracker() {
        // Creates a new tracker on each call; none is cached.
        return new AppsFlyerTracker(provideContext());
    }

    private AppEventsLogger appEventsLogger;

    @Override
    public AppEventsLogger provideFacebookAppEventsLogger() {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(context);
        }
        return appEventsLogger;
    }

    private Answers fabricEventsLogger;

    @Override
    public Answers provideFabricEventsLogger() {
        if (fabricEventsLogger == null) {
            fabricEventsLogger = Answers.getInstance();
        }
        return fabricEventsLogger;
    }


    @Override
    public PreferenceUtils providePreferenceUtils() {
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.getInstance();
        }
        return preferenceUtils;
    }

    @Override
    public SecureDataset provideSecureDataset() {
        // Creates a new dataset on each call against the application context.
        return new SecureDataset(context);
    }

    @Override
    public NetworkUtils provideNetworkCalls() {
        if (networkCalls == null) {
            // Uses the cached Gson, so NetworkUtils and XSellLocalDatasource parse JSON with the
            // same configuration.
            networkCalls = new NetworkUtils(provideGson());
        }

        return networkCalls;
    }

    /**
     * Builds a plain client with only the given interceptor added. provideOkHttpClient calls this
     * and caches the result.
     */
    public OkHttpClient createClient(HttpLoggingInterceptor interceptor) {
        return new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();
    }

    @Override
    public OkHttpClient provideUnsafeClient() {
        // Each call builds a new client with a fresh non-logging interceptor. Unlike
        // provideOkHttpClient, nothing is cached.
        return provideUnsafeClient(createLoggingInterceptor());
    }

    @Override
    public OkHttpClient provideUnsafeClient(HttpLoggingInterceptor interceptor) {
        try {
            // Certificates and host names are checked as the platform's own defaults check them.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the system's default store
            // of trusted certificates.
            trustManagerFactory.init((java.security.KeyStore) null);
            // The first manager is taken as the X509 one. If the platform returns another kind
            // first, the cast throws and is wrapped below.
            final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            // The wrapper delegates each of the three checks to the system manager, so any
            // CertificateException it throws propagates unchanged.
            final TrustManager[] trustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                            systemTrustManager.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                            systemTrustManager.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return systemTrustManager.getAcceptedIssuers();
                        }
                    }
            };

            // The context gets no key managers, so the client presents no certificate of its own,
            // and it uses the wrapper as its trust source.
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp needs the trust manager alongside the socket factory; passing the same
            // wrapper that the context uses keeps the two consistent.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Delegates to OkHttp's standard verifier, which matches the hostname against
                    // the names in the certificate.
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });
            return builder.addInterceptor(interceptor)
                    .build();
        } catch (Exception e) {
            // Any setup failure, such as a missing algorithm, a key store error or the cast above,
            // reaches the caller as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a {@link NetworkChangeReceiver} for the responsiveness to network change.
     * <p>
     * Each call replaces the previously stored NetworkChangeReceiver
     *
     * @param listener to send messages on network change
     * @return {@link NetworkChangeReceiver}
     */
    @Override
    public BroadcastReceiver provideNetworkReceiver(NetworkChangeReceiver.ConnectivityReceiverListener listener) {
        mReceiver = new NetworkChangeReceiver(listener);
        return mReceiver;
    }

    private NetworkChangeReceiver mReceiver;

    /**
     * Creates a {@link NotificationReceiver}
     *
     * @param listener callback of the receiver
     * @return {@link NotificationReceiver}
     */
    @Override
    public BroadcastReceiver provideNotificationReceiver(NotificationReceiver.NotificationsCallback listener) {
        return new NotificationReceiver(listener);
    }

    /**
     * Creates a {@link AuthReceiver}
     *
     * @param listener callback of the receiver
     * @return {@link AuthReceiver}
     */
    @Override
    public BroadcastReceiver provideAuthReceiver(AuthReceiver.AuthCallback listener) {
        return new AuthReceiver(listener);
    }

    private HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE passes requests through without logging, so both client builders log nothing
        // unless the caller supplies another interceptor.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return interceptor;
    }

    @Override
    public NotificationsInterface provideNotificationsInterface() {
        // Each call creates a new NotificationsInterface, but all of them share the cached
        // NetworkUtils and PreferenceUtils.
        return new NotificationsInterface(provideNetworkCalls(), providePreferenceUtils());
    }

    @Override
    public SubscribeUsecase provideNssSubscribe() {
        return new SubscribeUsecase(provideNetworkCalls());
    }

    @Override
    public NewLaunch provideNewLaunch() {
        return new NewLaunch(context);
    }

    @Override
    public Utils provideUtilsClass() {
        if (utils == null) {
            // Built against the application context on the first call and reused afterwards.
            utils = new Utils(provideContext());
        }
        return utils;
    }

    private Utils utils;

    @Override
    public User provideUser() {
        if (user == null) {
            // One User is created on first request, and every caller receives that same object.
            user = new User();
        }
        return user;
    }

    private User user;

    @Override
    public FacebookTracker provideFacebookTracker() {
        return new FacebookTracker();
    }

    @Override
    public FabricTracker provideFabricTracker() {
        return new FabricTracker(provideContext());
    }

    @Override
    public GameWrapperWebView provideWebView(Activity activity) {
        return new GameWrapperWebView(activity);
    }

    @Override
    public XSellLocalDatasource provideXsell() {
        // Returns a fresh, empty datasource on each call. Its entries exist only after load or
        // setJurisdictions is called on that instance, so a second provideXsell call returns an
        // unloaded one.
        return new XSellLocalDatasource(provideContext(), provideGson());
    }

    @Override
    public JurisdictionVerifier provideVerifier(JurisdictionIdentifier identifier) {
        // The stored user state wins when present. Without it, a logged-out placeholder is built
        // with the identifier's jurisdiction, and UserState turns an empty result into
        // "international"; a null result throws there.
        UserState userState = providePreferenceUtils().getUserState();
        if (userState == null) {
            userState = new UserState(false, 0, "", identifier.getJurisdiction(), "");
        }
        return new JurisdictionVerifier(userState);
    }

    @Override
    public JurisdictionIdentifier provideIdentifier(CookiesUtils cookiesUtils) {
        // Creates a new identifier on each call, sharing the cached preferences and whichever
        // cookie helper the caller passes.
        return new JurisdictionIdentifier(provideContext(), providePreferenceUtils(), cookiesUtils);
    }

    @Override
    public CookiesUtils provideCookieUtils(GameWrapperWebView webView) {
        // Cached on the first call, so the web view given then is kept and web views passed later
        // are ignored. The cookie domain starts with a dot, which covers the domain and its
        // subdomains.
        if (mCookiesUtils == null) {
            mCookiesUtils = new CookiesUtils(".sportsplay.example", webView, providePreferenceUtils());
        }
        return mCookiesUtils;
    }

    @Override
    public Gson provideGson() {
        if (gson == null) {
            // Pretty printing affects only serialised output; parsing, as done by the xsell
            // loaders, is unchanged.
            gson = new GsonBuilder()
                    .setPrettyPrinting()
                    .create();
        }
        return gson;
    }

    @Override
    public OkHttpClient provideOkHttpClient() {
        if (okHttpClient == null) {
            // Cached after the first call, so every caller shares one client and its connection
            // pool.
            okHttpClient = createClient(createLoggingInterceptor());
        }
        return okHttpClient;
    }
}
