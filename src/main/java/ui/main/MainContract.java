/*
 * Defines the MVP contract for the main screen. View lists the UI operations that MainActivity
 * carries out for the presenter: alerts, blocking, layouts and WebView actions. Presenter is the
 * main entry point the activity calls. Three narrower sub-presenter interfaces cover update
 * checks, navigation policy configuration and geofencing, each bound to the same View type.
 */
package ui.main;

import mvp.MvpPresenter;
import mvp.MvpView;

public interface MainContract {

    interface View extends MvpView {

        boolean isFromMarket();

        void showDeprecatedAlert(String alert);

        void showObsoleteAlert(String alert);

        void showUpdateAlert(String alert);

        void blockAppUsage();

        void firstLaunchFlow();

        void refreshUrl();

        void showNoInternetConnectionLayout();

        void reloadWebView();

        void addWebview();

        void addInternetLayout();

        void addSplash();

        void setAnimationToImage();

        void setWebViewClient();

        void hideNoInternetConnectionLayout();
    }

    interface Presenter extends MvpPresenter<MainContract.View> {

        void checkInternetConnection();

        /**
         * currentUrl is the WebView's URL, and reloadWebView is the flag the activity sets while
         * the no-connection layout has been shown.
         */
        void onNetworkConnectionChanged(boolean isConnected, String currentUrl, boolean reloadWebView);

        void updateServerUrl();

        /**
         * The activity calls this from the retry button handler.
         */
        void retryConnection();
    }

    interface UpdatesPresenter extends MvpPresenter<MainContract.View> {

        void checkUpdates();
    }

    interface NavigationPolicyPresenter extends MvpPresenter<MainContract.View> {

        void updateConfiguration();
    }

    interface GeofencingPresenter extends MvpPresenter<MainContract.View> {

        void getGeofencingArea();
    }
}
