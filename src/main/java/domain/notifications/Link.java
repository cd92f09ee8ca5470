/*
 * Bundles the data sent when registering a device for push: the current FCM registration token as
 * the device id, a fixed application type id, application version and device platform details, and
 * the user's SSO id.
 */
package domain.notifications;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Domain class to link a registration token with a SsoID for notification purposes
 */
public class Link {
    private final String applicationTypeId = "YOUR_APPLICATION_TYPE_ID";
    private final String deviceId;
    private final ApplicationDetails applicationDetails;
    private final DeviceDetails deviceDetails;
    private final String ssoid;

    public Link(String ssoid) {
        // getToken returns null if no token has been generated yet, which leaves deviceId null.
        this.deviceId = FirebaseInstanceId.getInstance().getToken();
        this.applicationDetails = new ApplicationDetails();
        this.deviceDetails = new DeviceDetails();
        this.ssoid = ssoid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getApplicationTypeId() {
        return applicationTypeId;
    }

    public ApplicationDetails getApplicationDetails() {
        return applicationDetails;
    }

    public DeviceDetails getDeviceDetails() {
        return deviceDetails;
    }

    public String getSsoid() {
        return ssoid;
    }
}
