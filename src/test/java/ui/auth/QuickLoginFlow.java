/*
 * Base class for the quick-login tests: before each test it routes HTTP to a local server,
 * launches MainActivity and keeps its web view, and after each test it tears down every activity
 * it started. The local server parses each pinregistration body into a LoginObject and queues it
 * in registrations before replying. Tests act as the page through gaw() and navigate(), work the
 * native screens through next(), type() and text(), and read what the web view posted through
 * posted().
 */
package ui.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.andrognito.pinlockview.PinLockView;
import com.google.gson.Gson;

import data.objects.LoginObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lantevio.CookieResponseInterface;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import testing.TestSupport;
import ui.main.MainActivity;

/**
 * The page's and the identity server's part in the quick-login tests: MainActivity launched, the
 * web view's client and GAW interface at hand, "pinregistration" answered with {@link #answer}.
 */
@Config(shadows = QuickLoginFlow.PostingWebView.class)
public abstract class QuickLoginFlow {

    protected static final String LOGIN = "https://www.gamesite.example/view/login?game=roulette";

    /** Destroyed after each test, so no receiver of theirs outlives it. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /**
     * Filled on the server's thread and drained with poll, which waits up to a timeout; each
     * registration request adds one entry.
     */
    protected final BlockingQueue<LoginObject> registrations = new LinkedBlockingQueue<>();
    /**
     * Volatile because the dispatcher reads it on the server thread after a test sets it, e.g. 500
     * to make registration fail.
     */
    protected volatile int answer = 200;
    protected MainActivity main;
    protected WebView webView;

    /** Records the web view's POST, which ShadowWebView does not. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Last URL and UTF-8 body passed to postUrl; each POST overwrites the previous one.
         */
        String url;
        String body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            this.body = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Before
    public void launch() throws Exception {
        TestSupport.setUpDevice();
        // Requests keep their path on the local server, so matching on the end of the path finds
        // the registration call whatever host the app used.
        TestSupport.serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().endsWith("pinregistration")) {
                    return new MockResponse().setResponseCode(404);
                }
                // Queued before the reply is built, so a polling test sees the registration even
                // when the reply is an error.
                registrations.add(new Gson().fromJson(request.getBody().readUtf8(), LoginObject.class));
                return new MockResponse().setResponseCode(answer);
            }
        });
        // Registered in STARTED, so destroy() tears it down together with activities started
        // later.
        main = started(TestSupport.launch(TestSupport.launcherIntent())).get();
        webView = (WebView) TestSupport.get(main, MainActivity.class, "webview");
    }

    @After
    public void destroy() {
        for (ActivityController<?> controller : STARTED) {
            // Each controller is paused, stopped and destroyed in turn.
            controller.pause().stop().destroy();
        }
        // The list is static, so clearing it keeps one test's controllers out of the next test's
        // teardown.
        STARTED.clear();
    }

    private static <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        STARTED.add(controller);
        return controller;
    }

    protected CookieResponseInterface gaw() {
        // The object the activity registered as the page's GAW JavaScript interface; calling it
        // acts as the page would.
        return (CookieResponseInterface) shadowOf(webView).getJavascriptInterface("GAW");
    }

    /** The page navigates to url: true when the client keeps it from loading. */
    protected boolean navigate(String url) {
        // Asks the web view's client directly, as the web view does before loading a URL; the idle
        // then runs what the client posted, such as starting another activity.
        boolean stopped = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
        return stopped;
    }

    protected PostingWebView posted() {
        // The shadow installed by the class's @Config, whose url and body hold the last POST.
        return Shadow.extract(webView);
    }

    protected static <T extends Activity> T next(Class<T> type) {
        // Intent of the next activity started on the application; when nothing was started it is
        // null and the next line fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built, set up and registered for teardown like the main activity.
        return started(Robolectric.buildActivity(type, intent).setup()).get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the keypad's digit buttons. */
    protected static void type(Activity activity, String digits) {
        PinLockView pad = find(activity.getWindow().getDecorView(), PinLockView.class);
        for (char digit : digits.toCharArray()) {
            // Only the pad's direct children are searched, and every child whose text equals the
            // digit is clicked; "1234" clicks keys 1, 2, 3 and 4 in that order.
            for (int i = 0; i < pad.getChildCount(); i++) {
                View key = pad.getChildAt(i);
                if (key instanceof TextView && ((TextView) key).getText().toString().equals("" + digit)) {
                    key.performClick();
                }
            }
        }
        // One idle after all presses runs what the presses posted.
        idle();
    }

    /** The shown TextView with exactly this text, or null. */
    protected static TextView text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), TextView.class, text);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // The view is checked before its children, so the first match in depth-first order wins; a
        // non-null text is compared through a TextView cast, so text searches need a TextView
        // type.
        if (type.isInstance(view) && view.isShown()
                && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when neither the view nor any descendant matches, counting views that are not shown
        // as no match.
        return null;
    }

    protected static SharedPreferences ssoid() {
        // Private preferences file SSOID, where the tests read the quick-login flags and the last
        // jurisdiction.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SSOID", Context.MODE_PRIVATE);
    }

    /** Chooses the method ("PIN", "Fingerprint"), enters the PIN twice; returns the registration. */
    protected LoginObject register(SetupActivity setup, String method, String pin) throws Exception {
        text(setup, method).performClick();
        idle();
        // The PIN typed twice in a row, as entry and confirmation.
        type(setup, pin + pin);
        // Waits up to ten seconds for the server to receive the registration, and gives null if it
        // never arrives.
        return registrations.poll(10, TimeUnit.SECONDS);
    }
}
