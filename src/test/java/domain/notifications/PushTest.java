/*
 * Drives the push-message service and the token-refresh service directly through Robolectric and
 * checks what the app shows, posts and reports. Each message test first sets how important the
 * app's process looks to ActivityManager, then hands a RemoteMessage to FcmService: in the
 * foreground the message ends up in a dialog, in the background in a notification whose tap
 * relaunches MainActivity. Neolane's call list is shared, so setUp records its length and
 * newNeolaneCalls returns only what came after. The token tests swap the component's AppsFlyerLib
 * for a mock and store an account id before the refresh.
 */
package domain.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.neolane.android.v1.Neolane;

import injection.modules.ApplicationModule;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockMakers;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.TestSupport;
import ui.GameWrapperApplication;
import ui.main.MainActivity;
import util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Sent as the message's marketing_url; the tests expect the web view to load exactly this
     * string.
     */
    private static final String URL = "https://promo.example/offer";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Size of Neolane's call list when setUp ran; calls recorded before that point never count in
     * this test's assertions.
     */
    private int neolaneCallsBefore;

    @Before
    public void setUp() throws Exception {
        // Resets process-wide singletons, then routes every HTTP request to a local server
        // answering 404, so start-up requests get an answer without real network.
        TestSupport.setUpDevice();
        TestSupport.serveNotFound();
        neolaneCallsBefore = Neolane.getInstance().getCalls().size();
    }

    @Test
    public void foregroundPromotionIsTrackedAndOpensUrlFromDialog() throws Exception {
        // Reported as foreground, the message is expected to be tracked and shown as a dialog over
        // the running activity.
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        MainActivity activity = TestSupport.launch(TestSupport.launcherIntent()).get();

        receive(message(URL, "Free spins"));

        // Receipt alone is reported, once, with the ids m1 and d1 that message() puts in the data;
        // nothing else reaches Neolane before the user acts.
        assertEquals(Collections.singletonList("notifyReceive messageId=m1 deliveryId=d1"), newNeolaneCalls());
        AlertDialog dialog = latestDialog();
        assertEquals("Free spins", messageOf(dialog));
        // Pressing the positive button and running the looper makes the activity's web view load
        // the marketing URL.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(URL, shadowOf(webViewOf(activity)).getLastLoadedUrl());
    }

    @Test
    public void foregroundMessageWithoutUrlShowsPlainDialog() throws Exception {
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        MainActivity activity = TestSupport.launch(TestSupport.launcherIntent()).get();
        // Captured before the message, so the final check shows that pressing OK loaded nothing
        // new.
        String loaded = shadowOf(webViewOf(activity)).getLastLoadedUrl();

        receive(message(null, "Hello"));

        AlertDialog dialog = latestDialog();
        assertEquals("Hello", messageOf(dialog));
        assertEquals(context.getString(com.betfair.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // AlertDialog hides buttons that were given no text, so GONE shows that a message without
        // URL gets no negative button.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(loaded, shadowOf(webViewOf(activity)).getLastLoadedUrl());
    }

    @Test
    public void backgroundMessagePostsNotificationThatOpensUrl() throws Exception {
        // IMPORTANCE_CACHED makes the app look backgrounded, so a notification is expected and no
        // activity is running.
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        receive(message(URL, "Free spins"));

        // Notification id 1 is looked up; for an id that was never posted this gives null and the
        // next line fails.
        Notification notification = shadowOf(notificationManager()).getNotification(1);
        assertEquals(context.getString(com.betfair.R.string.app_name),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Free spins", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The content intent holds a stack of intents; the last one is the screen the tap opens.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // Launching MainActivity with the notification's own intent makes it load the URL and
        // report the opening, which is the last new Neolane call.
        MainActivity activity = TestSupport.launch(open).get();

        assertEquals(URL, shadowOf(webViewOf(activity)).getLastLoadedUrl());
        assertEquals("notifyOpening messageId=m1 deliveryId=d1", last(newNeolaneCalls()));
    }

    @Test
    public void messageWithoutDataDoesNothing() throws Exception {
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        // Null data and only a notification body: the service posts no notification and reports
        // nothing.
        receive(new RemoteMessage("sender", null, "body only"));

        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        assertTrue(newNeolaneCalls().isEmpty());
    }

    @Test
    public void tokenRefreshRegistersTokenWithAccountId() throws Exception {
        AppsFlyerLib appsFlyer = spyAppsFlyer();
        // A non-zero account id is stored before the refresh and comes back as userKey.
        PreferenceUtils.getInstance().storeAccountId(42);

        refreshToken();

        // Read after the refresh; the same token must reach both Neolane and the AppsFlyer mock.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(Collections.singletonList("registerDevice token=" + token + " userKey=42"), newNeolaneCalls());
        verify(appsFlyer).updateServerUninstallToken(context, token);
    }

    @Test
    public void tokenRefreshWithoutAccountRegistersNothing() throws Exception {
        AppsFlyerLib appsFlyer = spyAppsFlyer();
        // Account id 0 counts as no account: neither Neolane nor AppsFlyer gets the token.
        PreferenceUtils.getInstance().storeAccountId(0);

        refreshToken();

        assertTrue(newNeolaneCalls().isEmpty());
        verify(appsFlyer, never()).updateServerUninstallToken(any(), any());
    }

    /**
     * Builds a data message: marketing_url only when url is non-null, the text under _msg, and the
     * fixed ids m1 and d1 under _mId and _dId, which reappear in every expected Neolane call.
     */
    private static RemoteMessage message(String url, String text) {
        Map<String, String> data = new HashMap<>();
        if (url != null) {
            data.put("marketing_url", url);
        }
        data.put("_msg", text);
        data.put("_mId", "m1");
        data.put("_dId", "d1");
        return new RemoteMessage("sender", data, null);
    }

    private static void receive(RemoteMessage message) {
        // Each call creates a fresh service instance; idling afterwards runs what the service
        // posted to the main thread before the test asserts.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(message);
        idle();
    }

    private static void refreshToken() {
        // No looper idle here: the token tests assert right after onTokenRefresh returns.
        Robolectric.buildService(FcmRegistrationTokenService.class).create().get().onTokenRefresh();
    }

    private static AppsFlyerLib spyAppsFlyer() throws Exception {
        // Mockito mock of AppsFlyerLib built by the subclass mock maker.
        AppsFlyerLib mock = Mockito.mock(AppsFlyerLib.class, Mockito.withSettings().mockMaker(MockMakers.SUBCLASS));
        // Written by reflection into the component's appsFlyerLib field, so app code calls the
        // mock and verify can check what it received.
        TestSupport.set(GameWrapperApplication.getApplicationComponent(), ApplicationModule.class, "appsFlyerLib", mock);
        return mock;
    }

    private void setAppImportance(int importance) {
        // ActivityManager is given a single running process, named after the app's package and
        // carrying the chosen importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<String> newNeolaneCalls() {
        List<String> calls = Neolane.getInstance().getCalls();
        // Live view of the calls since setUp: with 3 calls before and 4 now, it holds only the
        // fourth.
        return calls.subList(neolaneCallsBefore, calls.size());
    }

    private static String last(List<String> list) {
        // Asserting first turns an empty list into a test failure instead of an
        // IndexOutOfBoundsException.
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }

    private static AlertDialog latestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The last dialog created must exist and still be showing.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static WebView webViewOf(MainActivity activity) throws Exception {
        // The web view is read from MainActivity's private webview field by reflection.
        return (WebView) TestSupport.get(activity, MainActivity.class, "webview");
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work is done before asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
