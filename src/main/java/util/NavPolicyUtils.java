package util;

import data.objects.NavigationPolicyObject;

import java.util.List;

import ui.GameWrapperApplication;

/**
 * Questions about the current navigation policies.
 */
public final class NavPolicyUtils {

    private static final String ACTION_LOGIN = "login";

    private NavPolicyUtils() {
    }

    /**
     * True when no current policy has the "login" action, so there is no quick login to set up.
     */
    public static boolean bypassNavPolicySecurity() {
        List<NavigationPolicyObject> policies =
                GameWrapperApplication.getApplicationComponent().provideNavigationPolicyObject();
        if (policies == null) {
            return true;
        }
        for (NavigationPolicyObject policy : policies) {
            if (policy != null && ACTION_LOGIN.equals(policy.action)) {
                return false;
            }
        }
        return true;
    }
}
