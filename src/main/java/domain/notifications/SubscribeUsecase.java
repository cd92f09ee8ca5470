/*
 * Registers the device for push by posting a Link built from the SSO id, which is also sent as the
 * authentication header. The outcome is reported through the callback.
 */
package domain.notifications;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import ui.main.presenters.Callback;

import util.network.ApiCallback;
import util.network.NetworkUtils;

/**
 * Usecase to make api requests to subscribe to push notifications to link a new generated
 * Fcm RegistrationToken with a SSOID for a user in the client app.
 */
public class SubscribeUsecase {

    private final NetworkUtils mNetworkUtils;

    public SubscribeUsecase(NetworkUtils networkUtils) {
        this.mNetworkUtils = networkUtils;
    }

    public void doLink(final String ssoid, final Callback<String> callback) {
        // A null or empty id returns without ever calling the callback.
        if(TextUtils.isEmpty(ssoid)) {
            return;
        }
        Link link = new Link(ssoid);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Application", "YOUR_X_APPLICATION_KEY");
        headers.put("X-Authentication", link.getSsoid());
        mNetworkUtils.postDataWithHeaders("https://push-subscription.betfair.com/NotificationSubscription/v1/register", link, headers, new ApiCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                try {
                    if (response.isSuccessful()) {

                        // On success the callback receives the HTTP status message, not the
                        // response body.
                        callback.onSuccess(response.message());
                    } else {
                        // A non-2xx response is turned into an IOException, so both kinds of
                        // failure reach callback.onError the same way.
                        throw new IOException(response.toString());
                    }
                } catch (IOException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onFail(Exception e) {
                // Failures that NetworkUtils reports are passed straight to onError.
                callback.onError(e);
            }

        });
    }
}
