/*
 * Robolectric tests of the page-facing side of MainActivity's web view: URL interception by its
 * WebViewClient, back handling, the GAW, BFMarketing and notif JavaScript interfaces, and the
 * analytics calls they cause. A MockWebServer dispatcher records every request and answers the
 * subscription path with 200, the cross-sell path with xsellBody when one is set, and everything
 * else with 404. setUp swaps the module's AppsFlyer and Facebook loggers for mocks and notes how
 * many Answers events already exist. Every test calls launch(), which sets controller and webView
 * for the other helpers. started() drains the started-activity queue, so each check sees only
 * intents started since the previous drain.
 */
package ui.webview;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import analytics.AnalyticsJavascriptInterface;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.google.firebase.iid.FirebaseInstanceId;

import domain.jurisdiction.JurisdictionIdentifier;

import injection.modules.ApplicationModule;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import lantevio.CookieResponseInterface;
import lantevio.NotificationsInterface;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockMakers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.TestSupport;
import ui.GameWrapperApplication;
import ui.auth.SetupActivity;
import ui.main.MainActivity;
import ui.security.SecurityOptionsActivity;
import util.PreferenceUtils;

/** The web page's side of the bridge: web view client and the GAW, BFMarketing and notif interfaces. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * Only this path gets a 200 from the dispatcher, and registrations() filters on it.
     */
    private static final String REGISTER = "/NotificationSubscription/v1/register";
    /**
     * The dispatcher adds requests on the server's threads while tests read the list on the test
     * thread, hence a copy-on-write list.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Set by a test before launch() and read on the server thread. While it is null, the
     * cross-sell path falls through to a 404.
     */
    private volatile String xsellBody;
    private MockWebServer server;
    private ApplicationModule component;
    private AppsFlyerLib appsFlyer;
    private AppEventsLogger facebook;
    /**
     * Number of Answers events logged before this test; fabricEvents() skips that many so only
     * this test's events are counted.
     */
    private int fabricSeen;
    /**
     * Assigned by launch(); tests use it to pause, resume or destroy the activity.
     */
    private ActivityController<MainActivity> controller;
    private GameWrapperWebView webView;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
        server = TestSupport.serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                if (xsellBody != null && request.getPath().equals("/games-native/android/xsell.json")) {
                    return new MockResponse().setBody(xsellBody);
                }
                return new MockResponse().setResponseCode(REGISTER.equals(request.getPath()) ? 200 : 404);
            }
        });
        // The mocks replace the module's appsFlyerLib and appEventsLogger fields before any
        // launch(), because launch itself is already tracked through them.
        component = (ApplicationModule) GameWrapperApplication.getApplicationComponent();
        // Spy whose sending call does nothing, so no event leaves for AppsFlyer's hosts.
        appsFlyer = mock(AppsFlyerLib.class, withSettings().mockMaker(MockMakers.SUBCLASS));
        facebook = mock(AppEventsLogger.class);
        TestSupport.set(component, ApplicationModule.class, "appsFlyerLib", appsFlyer);
        TestSupport.set(component, ApplicationModule.class, "appEventsLogger", facebook);
        fabricSeen = Answers.getInstance().getLoggedEvents().size();
    }

    @After
    public void tearDown() throws Exception {
        // Stopped after each test so the next setUp starts a fresh server.
        server.shutdown();
    }

    @Test
    public void navigationPoliciesOpenBrowserSsoAndSecurityAndLetLoginLoad() throws Exception {
        launch();
        // The token is stored after launch so the SSO link built below carries it.
        prefs().storeSessionToken("tok");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String sso = "https://mcasino.betfair.com/p?sso=redirect";

        // The first three URLs are taken over and each starts exactly one activity, in this order;
        // the login page is left to load in the web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.example/a?external=true"));
        assertTrue(client.shouldOverrideUrlLoading(webView, sso));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://mcasino.betfair.com/security-settings"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://mcasino.betfair.com/view/login"));

        List<Intent> started = started();
        assertEquals(3, started.size());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals("https://news.example/a?external=true", started.get(0).getDataString());
        // The SSO link is wrapped: it is URL-encoded into the return parameter of the assets SSO
        // page, and the session token follows after '#'.
        assertEquals("https://assets.gamesite.com.example/games-native/sso/?return="
                + URLEncoder.encode(sso, "UTF-8") + "#tok", started.get(1).getDataString());
        assertEquals(SecurityOptionsActivity.class.getName(), started.get(2).getComponent().getClassName());
    }

    @Test
    public void intentUrlOpensInstalledAppElseStorePage() throws Exception {
        // Only com.other.app gets a launcher activity, so the second intent URL names a package
        // that is not installed and falls back to a market details URI for it.
        install("com.other.app");
        launch();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://open#Intent;scheme=bf;package=com.other.app;end"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://open#Intent;scheme=bf;package=com.gone.app;end"));

        List<Intent> started = started();
        assertEquals("com.other.app", started.get(0).getComponent().getPackageName());
        assertEquals("market://details?id=com.gone.app", started.get(1).getDataString());
    }

    @Test
    public void backGoesBackInHistoryExceptFromIdentityDomain() throws Exception {
        MainActivity activity = launch();
        shadowOf(webView).pushEntryToHistory("https://mcasino.betfair.com/a");
        shadowOf(webView).pushEntryToHistory("https://mcasino.betfair.com/b");
        // With two same-domain entries in the history, back calls goBack once and the activity
        // keeps running.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Once an identity-domain page is in the history, back does not call goBack again (the
        // count stays 1) and finishes the activity instead.
        shadowOf(webView).pushEntryToHistory("https://identitysso.example-gaming.com/view/login");
        shadowOf(webView).pushEntryToHistory("https://mcasino.betfair.com/c");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginStoresTokenWritesCookiesTracksSubscribesAndOffersSetup() throws Exception {
        launch();
        component.setAppsFlyerConversionData(Map.of("af_status", "Non-organic"));

        // idle() runs what the state change queued on the main looper before the stored token is
        // read.
        gaw().userStateChanged(true, 123, "tok", "denmark", "name");
        idle();
        assertEquals("tok", prefs().getSessionToken());
        controller.pause().resume();

        assertTrue(cookies(".betfair.com").contains("ssoid=tok"));
        assertTrue(cookies(".betfair.com").contains("loggedIn=true"));
        // The login event carries the account id 123 as a Long in af_param_1.
        verify(appsFlyer).trackEvent(any(), eq("af_login"),
                argThat((Map<String, Object> m) -> Long.valueOf(123).equals(m.get("af_param_1"))));
        verify(facebook).logEvent("login");
        assertTrue(fabricEvents().contains("login"));
        // The subscription POST is sent asynchronously, so the test polls until exactly one has
        // arrived. It must carry the session token in X-Authentication and the Firebase instance
        // token in its body.
        TestSupport.await(() -> registrations().size() == 1);
        RecordedRequest post = registrations().get(0);
        assertEquals("tok", post.getHeader("X-Authentication"));
        assertTrue(post.getBody().readUtf8().contains(FirebaseInstanceId.getInstance().getToken()));
        // The setup screen is searched for among all intents started since launch, not at a fixed
        // index.
        assertTrue(started().stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(SetupActivity.class.getName())));
    }

    @Test
    public void sameUserStateChangesNothingAndLogoutDeletesCookies() throws Exception {
        launch();
        gaw().userStateChanged(true, 123, "tok", "denmark", "name");
        TestSupport.await(() -> registrations().size() == 1);
        // Baseline count of token-changed broadcasts after the first login.
        long broadcasts = tokenBroadcasts();

        // Repeating an identical state change must add no broadcast and no second subscription
        // request, and the cookie stays.
        gaw().userStateChanged(true, 123, "tok", "denmark", "name");
        idle();
        controller.pause().resume();
        assertEquals(broadcasts, tokenBroadcasts());
        assertEquals(1, registrations().size());
        assertTrue(cookies(".betfair.com").contains("ssoid=tok"));

        // The one-argument form logs out; both login cookies are then gone.
        gaw().userStateChanged(false);
        idle();
        controller.pause().resume();
        assertFalse(cookies(".betfair.com").contains("ssoid=tok"));
        assertFalse(cookies(".betfair.com").contains("loggedIn=true"));
    }

    @Test
    public void installedAppsAnswersCallbackAndOpenAppUsesJurisdictionSideloadUrl() throws Exception {
        install("com.betfair.exchange");
        launch();

        // Of the two queried packages only the installed one is returned to the page. It is passed
        // through a JavaScript call with the callback name, the array and false as arguments.
        gaw().installedApps("bf.apps.cb", "com.betfair.exchange", "com.betfair.sportsbook");
        idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript()
                .contains("(\"bf.apps.cb\",[\"com.betfair.exchange\"],false);"));

        gaw().userStateChanged(true, 0, "tok", "italy", "name");
        idle();
        // Drains the intents the login started, so the two openApp intents land at indexes 0 and
        // 1.
        started();
        gaw().openApp("com.betfair.exchange");
        // Not installed, so it opens a download URL that ends in the jurisdiction from the login,
        // here italy.apk.
        gaw().openApp("com.betfair.sportsbook");
        List<Intent> started = started();
        assertEquals("com.betfair.exchange", started.get(0).getComponent().getPackageName());
        assertEquals("https://assets.gamevendor.example/games-native/android/sportsbook/italy.apk",
                started.get(1).getDataString());
    }

    @Test
    public void openAppFallsBackToInternationalOfServerFetchedList() throws Exception {
        // The served list has only the international sportsbook key. With jurisdiction spain there
        // is no matching entry, so openApp uses that URL.
        xsellBody = "{\"com.betfair.sportsbook-international\": \"https://dl.example/sb.apk\"}";
        launch();
        // Waits until the list fetched at launch has been stored as coming from the server.
        TestSupport.await(() -> prefs().isXSellFromServer());

        gaw().userStateChanged(true, 0, "tok", "spain", "name");
        idle();
        started();
        gaw().openApp("com.betfair.sportsbook");
        assertEquals("https://dl.example/sb.apk", started().get(0).getDataString());
    }

    @Test
    public void marketingEventsReachAppsFlyerFabricAndFacebook() throws Exception {
        launch();
        AnalyticsJavascriptInterface marketing =
                (AnalyticsJavascriptInterface) shadowOf(webView).getJavascriptInterface("BFMarketing");

        // The trailing arguments r1, p1, b1, 42 become af_param_1..4 = r1, b1, p1, 42 (see
        // slots()), so the second and third swap places.
        marketing.trackDepositEvent(25.5, "card", "EUR", "r1", "p1", "b1", "42");
        marketing.trackFirstDepositEvent(10.0, "card", "GBP", "r1", "p1", "b1", "42");
        marketing.trackRegistrationEvent("r1", "p1", "b1", "promo", "42");

        verify(appsFlyer).trackEvent(any(), eq("af_purchase"),
                eq(slots("af_revenue", 25.5, "af_content_type", "card", "af_currency", "EUR")));
        verify(appsFlyer).trackEvent(any(), eq("af_first_purchase"),
                eq(slots("af_revenue", 10.0, "af_content_type", "card", "af_currency", "GBP")));
        // Registration sends only the four slots, with no revenue, type or currency.
        verify(appsFlyer).trackEvent(any(), eq("af_complete_registration"), eq(slots()));
        // Facebook gets the deposit as a purchase with a BigDecimal amount and a Currency, but the
        // first deposit as a custom event carrying its value.
        verify(facebook).logPurchase(eq(BigDecimal.valueOf(25.5)), eq(Currency.getInstance("EUR")), any(Bundle.class));
        verify(facebook).logEvent(eq("first_deposit"), eq(10.0), any(Bundle.class));
        verify(facebook).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
        List<CustomEvent> fabric = Answers.getInstance().getLoggedEvents();
        // The three Answers events are the last three logged, in call order.
        CustomEvent deposit = fabric.get(fabric.size() - 3);
        assertEquals("deposit", deposit.getEventName());
        assertEquals(25.5, deposit.getCustomAttributes().get("revenue"));
        assertEquals("EUR", deposit.getCustomAttributes().get("currency"));
        assertEquals("first_deposit", fabric.get(fabric.size() - 2).getEventName());
        assertEquals("registration", fabric.get(fabric.size() - 1).getEventName());
    }

    @Test
    public void launchAndOnlyTheFirstLaunchAreTracked() throws Exception {
        launch();
        controller.pause().stop().destroy();
        // The second launch must log app_launch and the Facebook activation again but not
        // first_launch, so the first-launch mark outlives the destroyed activity.
        launch();

        List<String> fabric = fabricEvents();
        assertEquals(2, fabric.stream().filter("app_launch"::equals).count());
        assertEquals(1, fabric.stream().filter("first_launch"::equals).count());
        verify(facebook, times(2)).logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        // No second activation per launch from the SDK's own lifecycle tracker.
        assertFalse(ActivityLifecycleTracker.isTracking());
        verify(facebook, times(1)).logEvent("first_launch");
    }

    @Test
    public void nonOrganicConversionDataIsKeptAndWrittenAsCookies() throws Exception {
        launch();
        ArgumentCaptor<AppsFlyerConversionListener> listener =
                ArgumentCaptor.forClass(AppsFlyerConversionListener.class);
        // Captures the listener the app registered, so the test can feed conversion data to it
        // directly.
        verify(appsFlyer).registerConversionListener(any(), listener.capture());

        // Organic data is not kept: the module still provides null.
        listener.getValue().onInstallConversionDataLoaded(Map.of("af_status", "Organic"));
        assertNull(component.provideAppsFlyerConversionData());

        Map<String, String> paid = Map.of("af_status", "Non-organic", "media_source", "src", "bid", "b1", "rfr", "r1",
                "sid", "s1", "promotionCode", "p1");
        listener.getValue().onInstallConversionDataLoaded(paid);
        // Non-organic data is kept as the very same map. Each field is written as a cookie: rfr as
        // rfr, PI and partner-prefixed pi; promotionCode as spi and UI. TrackingTags is checked by
        // name only.
        assertSame(paid, component.provideAppsFlyerConversionData());
        String cookies = cookies(".betfair.com");
        for (String cookie : new String[]{"pid=src", "bid=b1", "rfr=r1", "PI=r1", "pi=partnerr1", "TrackingTags=",
                "spi=p1", "UI=p1"}) {
            assertTrue(cookie + " in " + cookies, cookies.contains(cookie));
        }
    }

    @Test
    public void notifOnLoginStoresAccountId() throws Exception {
        launch();
        ((NotificationsInterface) shadowOf(webView).getJavascriptInterface("notif")).onLogin("tok", "123");
        assertEquals(123L, prefs().getAccountId());
    }

    @Test
    public void jurisdictionMapsServerAndTurnsOnBypassWhenUnlikeQuickLoginOne() throws Exception {
        launch();
        prefs().storeRedirectUrl("https://mcasino.betfair.es/view/login?r=1");
        // The identifier is built from the module with cookie utilities for this web view, as the
        // app would build it.
        JurisdictionIdentifier identifier = component.provideIdentifier(component.provideCookieUtils(webView));

        // When quick login's jurisdiction equals the saved one, server and domain switch to the
        // .es host. The wrapper cookie is written on the new domain and policy bypass stays off.
        quickLoginJurisdiction("spain");
        identifier.save("spain");
        idle();
        assertEquals("https://mcasino.betfair.es", prefs().getServerUrl());
        assertEquals(".betfair.es", prefs().getDomainUrl());
        assertTrue(cookies(".betfair.es").contains("wrapper=Android"));
        assertFalse(prefs().isPolicyBypass());

        // When quick login's jurisdiction differs, bypass turns on and the redirect URL stored
        // above is loaded.
        quickLoginJurisdiction("denmark");
        identifier.save("spain");
        idle();
        assertTrue(prefs().isPolicyBypass());
        assertEquals("https://mcasino.betfair.es/view/login?r=1", shadowOf(webView).getLastLoadedUrl());
    }

    private MainActivity launch() throws Exception {
        controller = TestSupport.launch(TestSupport.launcherIntent());
        // The web view is read from MainActivity's webview field by name.
        webView = (GameWrapperWebView) TestSupport.get(controller.get(), MainActivity.class, "webview");
        idle();
        // Drains intents started during launch so callers see only their own.
        started();
        return controller.get();
    }

    private CookieResponseInterface gaw() {
        return (CookieResponseInterface) shadowOf(webView).getJavascriptInterface("GAW");
    }

    private static PreferenceUtils prefs() {
        return PreferenceUtils.getInstance();
    }

    private static void idle() {
        // Runs every task queued on the main looper so far; Robolectric does not run them on its
        // own here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void install(String pkg) throws Exception {
        // A launcher activity named pkg.Main is enough for package lookups to treat the package as
        // installed.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Activities started since the last call, oldest first. */
    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity hands back the newest intent first and removes it. Inserting at 0
        // puts the list in oldest-first order and leaves the queue empty.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            intents.add(0, i);
        }
        return intents;
    }

    private List<String> fabricEvents() {
        List<CustomEvent> events = Answers.getInstance().getLoggedEvents();
        // Skips events logged before setUp so counts cover only this test.
        return events.subList(fabricSeen, events.size()).stream().map(CustomEvent::getEventName)
                .collect(Collectors.toList());
    }

    private static String cookies(String domain) {
        // String.valueOf turns a missing cookie string into "null", so contains checks fail
        // instead of throwing.
        return String.valueOf(CookieManager.getInstance().getCookie(domain));
    }

    private static long tokenBroadcasts() {
        return shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "com.paddypowerbetfair.release.action.TOKEN_CHANGED".equals(i.getAction())).count();
    }

    private List<RecordedRequest> registrations() {
        // Only requests to the subscription path are kept, in arrival order.
        return requests.stream().filter(r -> REGISTER.equals(r.getPath())).collect(Collectors.toList());
    }

    private static void quickLoginJurisdiction(String jurisdiction) {
        // commit() writes synchronously, so the value is stored before the next step runs.
        app().getSharedPreferences("SSOID", Context.MODE_PRIVATE).edit()
                .putString("lastJurisdiction", jurisdiction).commit();
    }

    /** AppsFlyer's slots 1-4 (referral r1, bid b1, pid p1, account 42) plus the given pairs. */
    private static Map<String, Object> slots(Object... keysAndValues) {
        // Copied into a HashMap because Map.of is immutable. Later pairs override slots with the
        // same key, e.g. slots("af_currency", "EUR") gives five entries.
        Map<String, Object> map = new HashMap<>(Map.of("af_param_1", "r1", "af_param_2", "b1", "af_param_3", "p1", "af_param_4", "42"));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
