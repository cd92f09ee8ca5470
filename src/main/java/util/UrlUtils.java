/*
 * Builds jurisdiction-specific URLs by asking a JurisdictionIdentifier for the domain of its
 * current jurisdiction and formatting it, lower-cased, into a template. It also reads the previous
 * page's URL from a WebView's history.
 */
package util;

import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import domain.jurisdiction.JurisdictionIdentifier;

public class UrlUtils {

    /**
     * baseUrl needs one %s placeholder; a domain of "IT" fills it as "it".
     */
    public static String getBaseUrlForJurisdiction(String baseUrl, JurisdictionIdentifier jurisdictionId) {
        String domain = jurisdictionId.domainFor(jurisdictionId.getJurisdiction());
        return String.format(baseUrl, domain.toLowerCase());
    }

    public static String getIdentityDomainUrlForJurisdiction(JurisdictionIdentifier jurisdictionId){
        String domain = jurisdictionId.domainFor(jurisdictionId.getJurisdiction());
        return String.format("https://identitysso.example-gaming.%s/", domain.toLowerCase());
    }

    public static String getApiUrl(JurisdictionIdentifier jurisdictionId) {
        return getIdentityDomainUrlForJurisdiction(jurisdictionId) + "api/";
    }

    /**
     * Returns the entry just before the current one, or an empty string when the current index is
     * 0 or the history is empty.
     */
    public static String getLastUrl(WebView webView){
        String lastUrl = "";
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        if (backForwardList.getCurrentIndex() > 0)
        {
            return backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()-1).getUrl();
        }
        return lastUrl;
    }
}
