/*
 * Fetches the upgrade status JSON through NetworkUtils and shows at most one alert. Obsolete wins
 * over deprecated, and deprecated wins over update. The message is looked up by language code in
 * the Gson tree of UpgradeMessage, falling back to English. The view is checked only when the
 * result arrives, since it may have been detached meanwhile. Failures are only logged, so the user
 * sees nothing.
 */
package ui.main.presenters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import data.objects.Upgrade;
import data.objects.UpgradeMessage;

import java.util.Locale;

import mvp.BasePresenter;

import ui.main.MainContract;

import util.Log;
import util.Utils;
import util.network.ApiCallback;
import util.network.NetworkUtils;

/**
 * Fetches the upgrade status and shows the matching alert (obsolete, deprecated or update) with
 * the message in the device language, English when that one is missing.
 */
public class UpdatesPresenter extends BasePresenter<MainContract.View> implements MainContract.UpdatesPresenter {

    public static final String UPGRADE_URL = "https://assets.sportsplay.example/games-native/android/upgrade.json";

    private static final String DEFAULT_LANGUAGE = "en";

    private final NetworkUtils mNetworkUtils;
    private final Gson mGson;

    public UpdatesPresenter(NetworkUtils networkUtils, MainContract.View view, Gson gson) {
        // Null dependencies fail here at construction, not later inside the network callback.
        mNetworkUtils = Utils.checkNotNull(networkUtils);
        mGson = Utils.checkNotNull(gson);
        setView(view);
    }

    @Override
    public void checkUpdates() {
        // NetworkUtils posts this callback to the main thread, so the view methods are called from
        // the UI thread.
        mNetworkUtils.getData(UPGRADE_URL, Upgrade.class, new ApiCallback<Upgrade>() {
            @Override
            public void onSuccess(Upgrade upgrade) {
                MainContract.View view = getView();
                // A null message object means there is nothing to show. Without this check,
                // localizedMessage would receive null.
                if (view == null || upgrade.getMessage() == null) {
                    return;
                }
                String message = localizedMessage(upgrade.getMessage());
                // The order sets the priority: with both obsolete and deprecated true, only the
                // obsolete alert shows. With none true, no alert shows. The message passed on can
                // still be null when neither language key has a value.
                if (upgrade.isObsolete()) {
                    view.showObsoleteAlert(message);
                } else if (upgrade.isDeprecated()) {
                    view.showDeprecatedAlert(message);
                } else if (upgrade.isUpdate()) {
                    view.showUpdateAlert(message);
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e(e);
            }
        });
    }

    /**
     * The UpgradeMessage field named like the device language, else the English one (null when
     * that is missing too).
     */
    private String localizedMessage(UpgradeMessage upgradeMessage) {
        // The tree's keys are UpgradeMessage's serialized field names, so a language is found only
        // when a field serializes under exactly that code.
        JsonObject messages = mGson.toJsonTree(upgradeMessage).getAsJsonObject();
        // getLanguage gives the bare lowercase code, such as "fr". Under LocalizationHelper this
        // is the app's chosen language, because that class calls Locale.setDefault. For example,
        // with "fr" and no "fr" key, the "en" value is used.
        JsonElement message = messages.get(Locale.getDefault().getLanguage());
        if (message == null || message.isJsonNull()) {
            message = messages.get(DEFAULT_LANGUAGE);
        }
        // A JSON null is treated like a missing key, so the result is null rather than the text
        // "null".
        return message == null || message.isJsonNull() ? null : message.getAsString();
    }
}
