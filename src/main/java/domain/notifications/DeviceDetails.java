package domain.notifications;

import android.os.Build;

/**
 * Contains details about the device platform and version for internal identification purposes at
 * registering for notifications
 */
public class DeviceDetails {
    private final String platform;
    private final String platformVersion;

    public DeviceDetails() {
        // A constant platform tag. The version is the Android release string, such as "8.1.0".
        this.platform = "ANDROID";
        this.platformVersion = String.valueOf(Build.VERSION.RELEASE);
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }
}
