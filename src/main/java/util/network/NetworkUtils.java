/*
 * Sends GET and POST requests asynchronously with OkHttp and re-posts every outcome through one
 * main-looper Handler. Callbacks therefore never run on OkHttp's worker threads. getData parses
 * the body with the shared Gson and closes it itself. postDataWithHeaders hands over the raw
 * Response and closes its body only after the callback returns. The client is fetched from the
 * application component on each call, so whatever that component provides at call time is used.
 */
package util.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ui.GameWrapperApplication;

import util.Utils;

/**
 * Asynchronous HTTP calls with OkHttp. The client is taken from the application component on
 * each call, and every callback is delivered on the main thread.
 */
public class NetworkUtils {

    /**
     * Content type for the POST body, which is always Gson's serialization of the passed object.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Gson mGson;
    private final Handler mMainHandler;

    public NetworkUtils(Gson gson) {
        mGson = Utils.checkNotNull(gson);
        // Bound to the main looper at construction, so this object may be created on any thread.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * GETs url and parses the body into clazz. A transport error, a non-2xx status, a body that
     * does not parse or parses to null all end in onFail.
     */
    public <T> void getData(final String url, final Class<T> clazz, final ApiCallback<T> callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // enqueue returns at once. onFailure and onResponse run on an OkHttp dispatcher thread,
        // which is why every result is re-posted.
        getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                try {
                    // A non-2xx status is turned into an IOException, so it reaches onFail on the
                    // same path as a transport error.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected response " + response.code() + " for " + url);
                    }
                    // body.string() reads the whole body into memory. A missing body passes null
                    // to Gson, and an empty body also parses to null, so both end in the
                    // empty-response failure below.
                    T result = mGson.fromJson(body != null ? body.string() : null, clazz);
                    if (result == null) {
                        throw new IOException("Empty response for " + url);
                    }
                    postSuccess(callback, result);
                } catch (IOException | JsonParseException e) {
                    postFail(callback, e);
                } finally {
                    // Closes the body whether parsing succeeded or failed.
                    if (body != null) {
                        body.close();
                    }
                }
            }
        });
    }

    /**
     * POSTs body as JSON with the given headers. Any HTTP response goes to onSuccess (callers
     * check isSuccessful), a transport error to onFail. The response body is closed once
     * onSuccess returns.
     */
    public void postDataWithHeaders(String url, Object body, Map<String, String> headers,
                                    final ApiCallback<Response> callback) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, mGson.toJson(body)));
        // addHeader appends rather than replaces, so the request carries the same header name as
        // often as it appears. headers must not be null.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        Request request = builder.build();

        getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFail(callback, e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // The Response crosses to the main thread with its body still open, so onSuccess
                // must read the body before returning.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onSuccess(response);
                        } finally {
                            // Runs even if onSuccess throws, so the connection is released either
                            // way.
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                responseBody.close();
                            }
                        }
                    }
                });
            }
        });
    }

    private OkHttpClient getClient() {
        return GameWrapperApplication.getApplicationComponent().provideOkHttpClient();
    }

    private <T> void postSuccess(final ApiCallback<T> callback, final T result) {
        // Results and failures go through this same Handler, so callbacks arrive on the main
        // thread in the order they were posted.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void postFail(final ApiCallback<?> callback, final Exception e) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(e);
            }
        });
    }
}
