package ui;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.betfair.R;
import com.facebook.FacebookSdk;

import injection.components.ApplicationComponent;
import injection.modules.ApplicationModule;

/**
 * Application class: creates the application component and starts the AppsFlyer and, when a
 * Facebook app id is configured, the Facebook SDKs.
 */
public class GameWrapperApplication extends Application {

    private static GameWrapperApplication sInstance;
    private static ApplicationComponent sApplicationComponent;

    public static ApplicationComponent getApplicationComponent() {
        return sApplicationComponent;
    }

    public static GameWrapperApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sApplicationComponent = new ApplicationModule(this);

        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        appsFlyerLib.init(getString(R.string.apps_flyer_dev_key), (AppsFlyerConversionListener) null, this);
        appsFlyerLib.startTracking(this);

        // Facebook is optional: an empty app id leaves the SDK uninitialised.
        if (!getString(R.string.facebook_app_id).isEmpty()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
    }
}
