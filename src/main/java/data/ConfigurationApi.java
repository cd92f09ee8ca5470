package data;

import data.objects.Geolocation;
import data.objects.NavigationPolicyObject;
import data.objects.Upgrade;

import java.util.ArrayList;

/**
 * Contract for fetching remote app configuration. It covers the access location, the upgrade
 * status and the navigation policies.
 */
public interface ConfigurationApi {

    /**
     * This method is used to retrieve the location the app is accessed from
     * @return Returns the geolocation (countryCode)
     */
    public Geolocation getAccessFromLocation();

    /**
     * This method is used to determine which version of the app is available and if that's the version being used
     * @return update status and its messages
     */
    public Upgrade checkUpgrade();

    /**
     * This method is used to retrieve the navigation policies
     * @return list of navigation policies
     */
    ArrayList<NavigationPolicyObject> updateConfigurationJson();

}
