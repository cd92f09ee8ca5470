/*
 * Fetches the package-to-URL JSON object from a remote address through NetworkUtils. On success it
 * turns each key/value pair into an XsellData and hands the whole list to PreferenceUtils for
 * storage. Results reach storage only through the callback; failures are only logged.
 */
package domain.xsell;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import util.PreferenceUtils;
import util.Utils;
import util.network.ApiCallback;
import util.network.NetworkUtils;

public class XSellRemoteDatasource {

    private PreferenceUtils mPreferenceUtils;
    private NetworkUtils mNetworkUtils;

    public XSellRemoteDatasource(@NonNull PreferenceUtils preferenceUtils, @NonNull NetworkUtils networkUtils) {
        this.mPreferenceUtils = Utils.checkNotNull(preferenceUtils);
        this.mNetworkUtils = Utils.checkNotNull(networkUtils);
    }

    public void load() {
        // Created fresh on each load call and filled inside the callback, so each call stores only
        // the entries from its own response.
        final List<XsellData> jurisdictionDownloadUrls = new ArrayList<>();
        mNetworkUtils.getData("https://assets.sportsplay.example/games-native/android/xsell.json", LinkedTreeMap.class, new ApiCallback<LinkedTreeMap>() {
            @Override
            public void onSuccess(LinkedTreeMap object) {
                Log.d("-->", "onSuccess: " + Objects.toString(object));
                for (Object entry : object.entrySet()) {
                    // Entries are read as string-to-string pairs, the same shape the local asset
                    // uses.
                    Map.Entry<String, String> pair = (Map.Entry<String, String>) entry;
                    XsellData jurisdiction = new XsellData(pair.getKey(), pair.getValue());
                    jurisdictionDownloadUrls.add(jurisdiction);
                }
                // Storage happens once, after every entry has been converted.
                mPreferenceUtils.storeXsellJurisdictions(jurisdictionDownloadUrls);
            }

            @Override
            public void onFail(Exception e) {
                util.Log.d(e);
            }
        });
    }
}
