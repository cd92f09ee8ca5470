package ui.main;

import domain.jurisdiction.JurisdictionIdentifier;
import domain.xsell.XSellRemoteDatasource;

import mvp.BasePresenter;

import receivers.NetworkChangeReceiver;

import util.PreferenceUtils;
import util.Utils;

/**
 * Presenter of MainActivity: first-launch tracking, the connectivity-dependent start-up checks
 * (geofencing, navigation policies, updates, cross-sell data) and the no-connection layout.
 */
public class MainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter {

    private final PreferenceUtils mPreferenceUtils;
    private final MainContract.GeofencingPresenter mGeofencingPresenter;
    private final MainContract.NavigationPolicyPresenter mNavigationPolicyPresenter;
    private final MainContract.UpdatesPresenter mUpdatesPresenter;
    private final JurisdictionIdentifier mJurisdictionIdentifier;
    private final XSellRemoteDatasource mXSellRemoteDatasource;

    public MainPresenter(PreferenceUtils preferenceUtils,
                         MainContract.GeofencingPresenter geofencingPresenter,
                         MainContract.NavigationPolicyPresenter navigationPolicyPresenter,
                         MainContract.UpdatesPresenter updatesPresenter,
                         JurisdictionIdentifier identifier,
                         XSellRemoteDatasource xSellRemoteDatasource) {
        mPreferenceUtils = Utils.checkNotNull(preferenceUtils);
        mGeofencingPresenter = Utils.checkNotNull(geofencingPresenter);
        mNavigationPolicyPresenter = Utils.checkNotNull(navigationPolicyPresenter);
        mUpdatesPresenter = Utils.checkNotNull(updatesPresenter);
        mJurisdictionIdentifier = Utils.checkNotNull(identifier);
        mXSellRemoteDatasource = Utils.checkNotNull(xSellRemoteDatasource);
    }

    /**
     * Also hands the view to the three sub-presenters.
     */
    @Override
    public void setView(MainContract.View view) {
        super.setView(view);
        mGeofencingPresenter.setView(view);
        mNavigationPolicyPresenter.setView(view);
        mUpdatesPresenter.setView(view);
    }

    @Override
    public void start() {
        if (mPreferenceUtils.isFirstLaunch()) {
            getView().firstLaunchFlow();
            mPreferenceUtils.storeFirstLaunch(false);
        }
        checkInternetConnection();
    }

    @Override
    public void checkInternetConnection() {
        checkInternetConnection(false);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected, String currentUrl, boolean reloadWebView) {
        if (!isConnected) {
            getView().showNoInternetConnectionLayout();
        } else if (reloadWebView) {
            showWebView(currentUrl);
        }
    }

    @Override
    public void updateServerUrl() {
        mJurisdictionIdentifier.updateServerUrl();
    }

    @Override
    public void retryConnection() {
        checkInternetConnection(true);
        // After the check: re-attaching the no-connection layout would drop a running animation.
        getView().setAnimationToImage();
    }

    /**
     * Runs the start-up checks when connected, first bringing the web view back when
     * reloadWebView is true; shows the no-connection layout otherwise.
     */
    private void checkInternetConnection(boolean reloadWebView) {
        if (NetworkChangeReceiver.isConnected()) {
            if (reloadWebView) {
                // The web view's URL is unknown here, so it loads the server URL again.
                showWebView(null);
            }
            mGeofencingPresenter.getGeofencingArea();
            mNavigationPolicyPresenter.updateConfiguration();
            mUpdatesPresenter.checkUpdates();
            mXSellRemoteDatasource.load();
        } else {
            getView().showNoInternetConnectionLayout();
        }
    }

    /**
     * Hides the no-connection layout and reloads the page, or loads the server URL when the web
     * view has no URL.
     */
    private void showWebView(String currentUrl) {
        MainContract.View view = getView();
        view.hideNoInternetConnectionLayout();
        if (currentUrl == null) {
            view.refreshUrl();
        } else {
            view.reloadWebView();
        }
    }
}
