package data.objects;

import java.util.ArrayList;

public class NavigationPolicyObject {

    public String name;
    public String action;
    public ArrayList<String> patterns;

    /**
     * Check if the provided URL exists in the patterns array
     * @param url : the string url to be analysed against the patterns
     * @return true if the url is one of the patterns
     */
    public boolean matches(String url) {
        return patterns != null && patterns.contains(url);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
