/*
 * Downloads the navigation policy list as an array and hands it to PreferenceUtils as the current
 * configuration. A failed fetch is only logged, and nothing is passed to the store.
 */
package ui.main.presenters;

import data.objects.NavigationPolicyObject;

import java.util.ArrayList;
import java.util.Arrays;

import mvp.BasePresenter;

import ui.main.MainContract;

import util.Log;
import util.PreferenceUtils;
import util.Utils;
import util.network.ApiCallback;
import util.network.NetworkUtils;

/**
 * Fetches the navigation policies and stores them as the current configuration.
 */
public class NavigationPolicyPresenter extends BasePresenter<MainContract.View> implements MainContract.NavigationPolicyPresenter {

    public static final String NAVIGATION_POLICY_URL = "https://assets.sportsplay.example/games-native/android/navigation_policy.json";

    private final NetworkUtils mNetworkUtils;
    private final PreferenceUtils mPreferenceUtils;

    public NavigationPolicyPresenter(NetworkUtils networkUtils, PreferenceUtils preferenceUtils) {
        mNetworkUtils = Utils.checkNotNull(networkUtils);
        mPreferenceUtils = Utils.checkNotNull(preferenceUtils);
    }

    @Override
    public void updateConfiguration() {
        mNetworkUtils.getData(NAVIGATION_POLICY_URL, NavigationPolicyObject[].class, new ApiCallback<NavigationPolicyObject[]>() {
            @Override
            public void onSuccess(NavigationPolicyObject[] policies) {
                // Arrays.asList is a fixed-size view over the array; copying it into an ArrayList
                // gives the store an ordinary list with the same policies in the same order, and
                // an empty array gives an empty list.
                mPreferenceUtils.storeCurrentConfiguration(new ArrayList<>(Arrays.asList(policies)));
            }

            @Override
            public void onFail(Exception e) {
                Log.e(e);
            }
        });
    }
}
