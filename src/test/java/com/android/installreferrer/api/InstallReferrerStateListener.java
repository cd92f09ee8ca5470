// Test-only stand-in for the Play Install Referrer library's listener interface (not the vendor's
// code). AppsFlyer's SDK has a field whose class implements it; without it Mockito cannot load
// AppsFlyerLib to spy on it. The SDK looks for InstallReferrerClient, which stays absent.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
