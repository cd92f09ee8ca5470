/*
 * Fetches a geolocation document and acts on its country code. If Utils rejects the code, the view
 * is asked to block the app. An accepted code is mapped to a jurisdiction and saved, but only when
 * no jurisdiction is stored yet. A failed fetch is only logged, so nothing is blocked or saved.
 */
package ui.main.presenters;

import data.objects.Geolocation;

import domain.jurisdiction.JurisdictionIdentifier;

import mvp.BasePresenter;

import ui.main.MainContract;

import util.Log;
import util.Utils;
import util.network.ApiCallback;
import util.network.NetworkUtils;

/**
 * Fetches the country the app is used from: blocks the app outside the available countries, and
 * stores the country's jurisdiction when none is stored yet.
 */
public class GeofencingPresenter extends BasePresenter<MainContract.View> implements MainContract.GeofencingPresenter {

    public static final String GEOLOCATION_URL = "https://assets.sportsplay.example/games-native/android/geolocation.json";

    private final NetworkUtils mNetworkUtils;
    private final Utils mUtils;
    private final JurisdictionIdentifier mJurisdictionIdentifier;

    public GeofencingPresenter(NetworkUtils networkUtils, Utils utils, JurisdictionIdentifier identifier) {
        mNetworkUtils = Utils.checkNotNull(networkUtils);
        mUtils = Utils.checkNotNull(utils);
        mJurisdictionIdentifier = Utils.checkNotNull(identifier);
    }

    @Override
    public void getGeofencingArea() {
        mNetworkUtils.getData(GEOLOCATION_URL, Geolocation.class, new ApiCallback<Geolocation>() {
            @Override
            public void onSuccess(Geolocation geolocation) {
                String countryCode = geolocation.countryCode;
                // Blocking takes precedence over saving, so an invalid country never stores a
                // jurisdiction.
                if (!mUtils.isValidCountry(countryCode)) {
                    MainContract.View view = getView();
                    // The answer arrives asynchronously and the view may be detached by then;
                    // blocking is then skipped.
                    if (view != null) {
                        view.blockAppUsage();
                    }
                } else if (mJurisdictionIdentifier.getStoredJurisdiction() == null) {
                    mJurisdictionIdentifier.save(mJurisdictionIdentifier.jurisdictionOf(countryCode));
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e(e);
            }
        });
    }
}
