package domain.notifications;

/**
 * Contains details about the application for internal identification purposes
 * at registering for notifications
 */
public class ApplicationDetails {
    private final String version;

    public ApplicationDetails() {
        // A fixed literal, not read from the package manifest.
        version = "1.1.9";
    }

    public String getVersion() {
        return version;
    }


}
