package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;

import devicekeystore.DeviceKeyStore;

import injection.modules.ApplicationModule;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ui.GameWrapperApplication;
import ui.main.MainActivity;

import util.PreferenceUtils;

/**
 * Host side of the tests: what the device and the network would provide.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Registers the device key store, and forgets what the previous test's application left in
     * process-wide singletons (one process holds one application on a device).
     */
    public static void setUpDevice() throws Exception {
        DeviceKeyStore.install();
        setStatic(PreferenceUtils.class, "sInstance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        setStatic(FacebookSdk.class, "applicationContext", RuntimeEnvironment.getApplication());
    }

    /**
     * Starts a local server answering through the dispatcher, and points the component's
     * OkHttpClient at it: every request keeps its path and query but goes to the local server.
     */
    public static MockWebServer serve(Dispatcher dispatcher) throws Exception {
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl local = request.url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(request.newBuilder().url(local)
                    .header("X-Original-Host", request.url().host()).build());
        }).build();
        set(GameWrapperApplication.getApplicationComponent(), ApplicationModule.class, "okHttpClient", client);
        return server;
    }

    /** A local server that answers every request with 404, as when the app's hosts know nothing. */
    public static MockWebServer serveNotFound() throws Exception {
        return serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** The launcher's intent for this app, as Android's launcher sends it. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the component's client has no request pending, then runs what the answers posted. */
    public static void settle() throws Exception {
        final OkHttpClient client = GameWrapperApplication.getApplicationComponent().provideOkHttpClient();
        await(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static Object get(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        set(null, type, name, value);
    }
}
