/*
 * Tests MainActivity as launched from the launcher, against a local server whose answers each test
 * sets by file name. The dispatcher counts requests per last path segment and answers from
 * answers, or 404 when nothing is set, so tests check both what was requested and how the app
 * reacts to geolocation, policy and upgrade JSON. Network loss and return are simulated by setting
 * the active network and broadcasting CONNECTIVITY_ACTION. Most tests launch, then call
 * TestSupport.settle to wait for the requests and run their results before asserting; several
 * launch twice, sharing the application and its stored preferences.
 */
package ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.AdditionalMatchers.aryEq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.betfair.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testing.TestSupport;
import ui.block_app.BlockAppActivity;
import util.PreferenceUtils;

/** The main screen as the launcher starts it, with the real presenters. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Last path segments of the navigation-policy and upgrade requests, used as keys of answers
     * and hits.
     */
    private static final String POLICIES = "navigation_policy.json";
    private static final String UPGRADE = "upgrade.json";

    /**
     * Response body per file name, read on the server's thread, hence a concurrent map; a test may
     * change an entry between launches.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Request count per file name; computeIfAbsent creates each counter once even with concurrent
     * requests.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
        TestSupport.serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The part after the last slash, e.g. /api/upgrade.json gives upgrade.json.
                String name = request.getPath().substring(request.getPath().lastIndexOf('/') + 1);
                hits.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
                String body = answers.get(name);
                // No entry means 404, which leaves any check unanswered.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
    }

    @Test
    public void launchRequestsEachCheckOnceAndFirstLaunchFlowRunsOnce() throws Exception {
        // Counted before launching, so only this test's events are compared.
        int before = firstLaunchEvents();
        launch();
        TestSupport.settle();
        // One launch requests each of the four files exactly once.
        for (String name : new String[]{"geolocation.json", POLICIES, UPGRADE, "xsell.json"}) {
            assertEquals(name, 1, hits(name));
        }
        assertEquals(before + 1, firstLaunchEvents());

        // A second launch asks for the upgrade again but logs no second first_launch.
        launch();
        TestSupport.settle();
        assertEquals(2, hits(UPGRADE));
        assertEquals(before + 1, firstLaunchEvents());
    }

    @Test
    public void noNetworkShowsRetryLayoutAndNetworkBackBringsWebViewBack() throws Exception {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        // Kept to restore the connection later.
        NetworkInfo online = connectivity().getActiveNetworkInfo();

        // Offline, the retry layout replaces the page and shows its three texts.
        setNetwork(null);
        TextView noInternet = activity.findViewById(R.id.no_internet_text_view);
        assertTrue(noInternet.isShown());
        assertEquals(app.getString(R.string.no_internet_connection), noInternet.getText().toString());
        assertEquals(app.getString(R.string.please_reconnect), text(activity, R.id.please_reconnect_text_view));
        assertEquals(app.getString(R.string.try_again), text(activity, R.id.retry_text));

        int reloads = shadowOf(webView).getReloadInvocations();
        // Network back after a loss reloads the web view exactly once.
        setNetwork(online);
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
        // A certificate error is answered by cancelling the load.
        SslErrorHandler certificateError = mock(SslErrorHandler.class);
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, certificateError, null);
        verify(certificateError).cancel();
        // Once a page finishes, the web view shows again and the offline layout is gone from the
        // hierarchy, not just hidden.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertTrue(webView.isShown());
        assertNull(activity.findViewById(R.id.no_internet_text_view));
    }

    @Test
    public void countryOutsideListBlocksAppAndAllowedOneStoresJurisdiction() throws Exception {
        // FR is outside the allowed countries: once geolocation answers, BlockAppActivity starts.
        answers.put("geolocation.json", "{\"countryCode\":\"FR\"}");
        launch();
        TestSupport.settle();
        assertEquals(BlockAppActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // ES is allowed: nothing starts and the jurisdiction spain is stored.
        answers.put("geolocation.json", "{\"countryCode\":\"ES\"}");
        launch();
        TestSupport.settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("spain", app.getSharedPreferences("pref_jurisdiction", Context.MODE_PRIVATE)
                .getString("key_jurisdiction", null));
    }

    @Test
    @Config(qualifiers = "es")
    public void updateAlertInDeviceLanguageAndCancelWaitsSevenDays() throws Exception {
        // Upgrade answer with messages per language; under the es qualifier the Spanish one shows.
        answers.put(UPGRADE, "{\"status\":\"update\",\"message\":{\"en\":\"New version\",\"es\":\"Nueva versión\"}}");
        launch();
        TestSupport.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Nueva versión", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        // The next launch shows no new dialog; the latest is still the cancelled one.
        launch();
        TestSupport.settle();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fetchedPoliciesAreStoredAndUsedByTheNextWebViewClient() throws Exception {
        // The served policy sends /served-out to an external app.
        answers.put(POLICIES, "[{\"name\":\"Out\",\"action\":\"external\",\"patterns\":[\"/served-out\"]}]");
        MainActivity first = launch();
        // Nothing stored at launch: the bundled asset's "external=true" pattern opens the browser.
        assertTrue(overrides(first, "https://games.example/a?external=true"));
        // Intercepted URLs are opened with an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        TestSupport.settle();
        // After settling, the fetched policy is the stored configuration.
        assertEquals("/served-out", PreferenceUtils.getInstance().getCurrentConfiguration().get(0).patterns.get(0));

        // A new activity's client uses the stored policy: /served-out opens externally with its
        // URI, while the bundled external=true pattern no longer applies.
        MainActivity second = launch();
        assertTrue(overrides(second, "https://games.example/served-out"));
        assertEquals(Uri.parse("https://games.example/served-out"), shadowOf(app).getNextStartedActivity().getData());
        assertFalse(overrides(second, "https://games.example/a?external=true"));
    }

    @Test
    public void languageCookieReachesSplashAndNoConnectionResources() throws Exception {
        String server = PreferenceUtils.getInstance().getServerUrl();
        // A language cookie for the server URL, set before launch, decides the activity's locale.
        CookieManager.getInstance().setCookie(server, "language=es");
        MainActivity activity = launch();
        assertEquals("es", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Changed while online, the cookie is read again when the offline layout shows, switching
        // the locale to de.
        CookieManager.getInstance().setCookie(server, "language=de");
        setNetwork(null);
        assertTrue(activity.findViewById(R.id.no_internet_text_view).isShown());
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void cameraGrantedForVideoOnlyAndChooserAnswersOnce() throws Exception {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        PermissionRequest request = mock(PermissionRequest.class);
        // The page asks for both video and audio.
        when(request.getResources()).thenReturn(new String[]{
                PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE});

        chrome.onPermissionRequest(request);
        // Only CAMERA is requested from the user, and nothing is granted to the page before the
        // answer.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        verify(request, never()).grant(any());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, only the video resource is granted; audio is left out.
        verify(request).grant(aryEq(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}));

        List<Uri[]> cancelled = new ArrayList<>();
        // A chooser opens; cancelling it answers the first callback with null.
        chrome.onShowFileChooser(webView, cancelled::add, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        List<Uri[]> picked = new ArrayList<>();
        // A second chooser receives the picked image as a one-element array.
        chrome.onShowFileChooser(webView, picked::add, null);
        Uri image = Uri.parse("content://media/external/images/1");
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(image));

        // Each callback got exactly one value, so the second result did not answer the first
        // callback again.
        assertEquals(1, cancelled.size());
        assertNull(cancelled.get(0));
        assertEquals(1, picked.size());
        assertArrayEquals(new Uri[]{image}, picked.get(0));
    }

    @Test
    public void nxtDeepLinkStoresItsHostAsServerUrl() {
        // A launcher intent carrying this nxt link stores only its scheme and host as the server
        // URL, dropping the path /x.
        TestSupport.launch(TestSupport.launcherIntent().setData(Uri.parse("https://something-nxt.example/x")));
        assertEquals("https://something-nxt.example", PreferenceUtils.getInstance().getServerUrl());
    }

    // --- rules and error paths ---

    @Test
    public void connectedBroadcastWithoutPriorLossNeitherReloadsNorSwapsViews() throws Exception {
        MainActivity activity = launch();
        // A connected broadcast with no loss before it changes nothing: no reload, and the splash
        // still shows.
        setNetwork(connectivity().getActiveNetworkInfo());
        assertEquals(0, shadowOf(webView(activity)).getReloadInvocations());
        assertTrue(activity.findViewById(R.id.logoSplash).isShown());
    }

    @Test
    public void retrySpinsAndStaysOfflineWithoutNetworkAndLoadsServerUrlWithIt() throws Exception {
        MainActivity activity = launch();
        WebView webView = webView(activity);
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        // Settled first, so the launch's own upgrade request is counted before going offline.
        TestSupport.settle();
        setNetwork(null);
        // Retry while offline spins the icon, keeps the offline layout and sends no new upgrade
        // request.
        activity.findViewById(R.id.retry_container).performClick();
        assertNotNull(activity.findViewById(R.id.retry_image).getAnimation());
        TestSupport.settle();
        assertTrue(activity.findViewById(R.id.no_internet_text_view).isShown());
        assertEquals(1, hits(UPGRADE));

        // The page moves to a game URL, and the network comes back without a broadcast, so only
        // the retry notices it.
        webView.loadUrl("https://mcasino.example-gaming.example/game");
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        // Retry with network loads the server URL, not the game page, and runs the upgrade check
        // again.
        activity.findViewById(R.id.retry_container).performClick();
        TestSupport.settle();
        assertEquals(PreferenceUtils.getInstance().getServerUrl(), shadowOf(webView).getLastLoadedUrl());
        assertEquals(2, hits(UPGRADE));
    }

    @Test
    @Config(qualifiers = "fr")
    public void obsoleteAlertHasOnlyOkDeprecatedAddsCancelAndMissingLanguageFallsBackToEnglish() throws Exception {
        // With the fr qualifier and no fr message, the English text shows.
        answers.put(UPGRADE, "{\"status\":\"obsolete\",\"message\":{\"en\":\"Too old\",\"es\":\"Viejo\"}}");
        launch();
        TestSupport.settle();
        AlertDialog obsolete = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Too old", ((TextView) obsolete.findViewById(android.R.id.message)).getText().toString());
        // Obsolete cannot be dismissed and has only the positive button.
        assertFalse(shadowOf(obsolete).isCancelable());
        assertEquals(View.GONE, obsolete.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        answers.put(UPGRADE, "{\"status\":\"deprecated\",\"message\":{\"en\":\"Old\"}}");
        launch();
        TestSupport.settle();
        AlertDialog deprecated = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deprecated is also not cancelable, but shows a negative button.
        assertFalse(shadowOf(deprecated).isCancelable());
        assertEquals(View.VISIBLE, deprecated.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void malformedAnswersChangeNothingAndDoNotCrash() throws Exception {
        for (String name : new String[]{"geolocation.json", POLICIES, UPGRADE}) {
            // A truncated JSON body for all three checks.
            answers.put(name, "{\"status\":");
        }
        MainActivity activity = launch();
        TestSupport.settle();
        // Nothing is shown or started, the bundled policy whose first pattern is external=true
        // stays, and the activity keeps running.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("external=true", PreferenceUtils.getInstance().getCurrentConfiguration().get(0).patterns.get(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void allowedCountryKeepsAStoredJurisdiction() throws Exception {
        SharedPreferences jurisdiction = app.getSharedPreferences("pref_jurisdiction", Context.MODE_PRIVATE);
        // A jurisdiction already stored, italy, is not overwritten by an allowed country's answer.
        jurisdiction.edit().putString("key_jurisdiction", "italy").commit();
        answers.put("geolocation.json", "{\"countryCode\":\"ES\"}");
        launch();
        TestSupport.settle();
        assertEquals("italy", jurisdiction.getString("key_jurisdiction", null));
    }

    // --- helpers ---

    private MainActivity launch() {
        // Each call builds a new MainActivity; the application and its preferences carry over
        // between calls in one test.
        return TestSupport.launch(TestSupport.launcherIntent()).get();
    }

    private static WebView webView(MainActivity activity) throws Exception {
        return (WebView) TestSupport.get(activity, MainActivity.class, "webview");
    }

    private int hits(String name) {
        AtomicInteger count = hits.get(name);
        // Files never requested count as 0.
        return count == null ? 0 : count.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setNetwork(NetworkInfo network) {
        // Sets the active network, null meaning offline, and broadcasts CONNECTIVITY_ACTION; the
        // idle lets the app's receiver run before the caller asserts.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean overrides(MainActivity activity, String url) throws Exception {
        WebView webView = webView(activity);
        // True when the activity's client intercepts the URL instead of loading it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static int firstLaunchEvents() {
        int count = 0;
        // Counts every logged Answers event named first_launch.
        for (CustomEvent event : Answers.getInstance().getLoggedEvents()) {
            if ("first_launch".equals(event.getEventName())) {
                count++;
            }
        }
        return count;
    }
}
