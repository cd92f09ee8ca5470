/*
 * Holds the pinlogin values and renders them as a form-encoded string. applicationId and
 * productEntityName are taken once, at construction, from a LoginObject built for the
 * jurisdiction. The other four values are stored as given. All fields are final, so toString gives
 * the same string on every call.
 */
package ui.security.domain;

import data.objects.LoginObject;

import domain.jurisdiction.JurisdictionIdentifier;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Form body of the pinlogin POST: toString() gives
 * "udi=..&pinHash=..&applicationId=..&productEntityName=..&startedGame=..&redirectMethod=..",
 * each value URL-encoded as UTF-8 and null values sent empty.
 */
public class PostData {
    private final String mUdi;
    private final String mHash;
    private final String mStartedGame;
    private final String mRedirectMethod;
    private final String mApplicationId;
    private final String mProductEntityName;

    public PostData(String udi, String hash, String startedGame, String redirectMethod,
                    JurisdictionIdentifier identifier) {
        mUdi = udi;
        mHash = hash;
        mStartedGame = startedGame;
        mRedirectMethod = redirectMethod;

        // Only the two ids are kept from the LoginObject; the builder's other output is discarded.
        LoginObject loginObject = new LoginObject.LoginObjectBuilder(identifier).createLoginObject();
        mApplicationId = loginObject.applicationId;
        mProductEntityName = loginObject.productEntityName;
    }

    @Override
    public String toString() {
        // Keys come in a fixed order and are always present. For example, udi "a b" with a null
        // hash gives "udi=a+b&pinHash=&..." because URLEncoder turns a space into "+".
        return "udi=" + encode(mUdi)
                + "&pinHash=" + encode(mHash)
                + "&applicationId=" + encode(mApplicationId)
                + "&productEntityName=" + encode(mProductEntityName)
                + "&startedGame=" + encode(mStartedGame)
                + "&redirectMethod=" + encode(mRedirectMethod);
    }

    private static String encode(String value) {
        // Null becomes empty rather than being encoded, so the key stays with no value and "null"
        // is never sent.
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
