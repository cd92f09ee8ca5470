/*
 * Turns a registration country code into one of four jurisdiction names and keeps the chosen one
 * in a private preferences file. From that stored value it derives the server URL and the cookie
 * domain held by PreferenceUtils. save is the entry point: it tells the listener the previous
 * value, commits the new one, then calls updateServerUrl, which reads the value back and runs it
 * through the mappers. The listener field is static, so it is shared by every instance.
 */
package domain.jurisdiction;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import util.CookiesUtils;
import util.Log;
import util.PreferenceUtils;

/**
 * This class returns a string indicating the jurisdiction to which the
 * user belongs, based at their country of registration. This is a temporary
 * method to indicate which jurisdiction its from, it does not correspond
 * to the actual value of `Jurisdiction` set on our server.
 */
public class JurisdictionIdentifier {

    public static final String ITALY = "italy";
    public static final String SPAIN = "spain";
    public static final String DENMARK = "denmark";
    public static final String INTERNATIONAL = "international";
    private static final String KEY_COUNTRY_CODE = "key_country_code";
    private static final String KEY_JURISDICTION = "key_jurisdiction";

    /**
     * Maps country codes to jurisdiction names; lookups are case-sensitive, so "it" falls through
     * to international.
     */
    private Map<String, String> countryJurisdiction;
    private SharedPreferences mPreferences;
    private static JurisdictionListener mListener;
    private final PreferenceUtils mPreferenceUtils;
    private final CookiesUtils mCookiesUtils;

    public JurisdictionIdentifier(@NonNull Context context, @NonNull PreferenceUtils preferenceUtils, @NonNull CookiesUtils cookiesUtils) {
        countryJurisdiction = new HashMap<>();
        this.mPreferences = context.getSharedPreferences("pref_jurisdiction", Context.MODE_PRIVATE);
        mPreferenceUtils = preferenceUtils;
        mCookiesUtils = cookiesUtils;

        countryJurisdiction.put("IT", ITALY);
        countryJurisdiction.put("ES", SPAIN);
        countryJurisdiction.put("DK", DENMARK);
        countryJurisdiction.put("UK", INTERNATIONAL);
        countryJurisdiction.put("GB", INTERNATIONAL);
        countryJurisdiction.put("IR", INTERNATIONAL);
    }

    /**
     * Unlisted or null codes yield INTERNATIONAL; for example "FR" gives "international" and "ES"
     * gives "spain".
     */
    public String jurisdictionOf(String countryCode) {
        if (countryJurisdiction.containsKey(countryCode)) {
            return countryJurisdiction.get(countryCode);
        }
        return INTERNATIONAL;
    }

    public void save(String jurisdiction) {
        // The old value is read before the commit below, so the listener receives the previous
        // jurisdiction, or null on the very first save.
        if (mListener != null) {
            String oldJurisdiction = getStoredJurisdiction();
            mListener.onJurisdictionChange(oldJurisdiction, jurisdiction);
        }

        // commit writes synchronously before updateServerUrl reads the key back.
        mPreferences
                .edit()
                .putString(KEY_JURISDICTION, jurisdiction)
                .commit();

        updateServerUrl();

        Log.d(mPreferences.getAll().toString());
    }

    public String getJurisdiction() {
        // Defaults to international when nothing is stored and lowercases the result, unlike
        // getStoredJurisdiction, which returns the raw value or null.
        return mPreferences.getString(KEY_JURISDICTION, INTERNATIONAL).toLowerCase();
    }

    public String getStoredJurisdiction() {
        return mPreferences.getString(KEY_JURISDICTION, null);
    }

    /**
     * Updates the server url with the one mapped to the jurisdiction
     */
    public void updateServerUrl() {
        // The hard-coded app name passes the casino check, so both factories return the casino
        // mappers here.
        Mapper mapper = createJurisdiction("bfcasino-android-app");
        Mapper domainMapper = createDomainJurisdiction("bfcasino-android-app");
        String jurisdiction = mPreferences.getString(KEY_JURISDICTION, null);
        // If no jurisdiction is stored or it has no mapping, the currently persisted URL and
        // domain are kept as the fallback.
        String mappedUrl = mapper.map(jurisdiction, mPreferenceUtils.getServerUrl());
        String mappedDomain = domainMapper.map(jurisdiction, mPreferenceUtils.getDomainUrl());
        mPreferenceUtils.persistServerUrl(mappedUrl);
        mPreferenceUtils.persistDomainUrl(mappedDomain);
        // The cookie is set on whichever domain was just persisted, so it follows jurisdiction
        // changes.
        mCookiesUtils.setCookie(mappedDomain, "wrapper=Android;");
    }

    public String domainFor(String jurisdiction) {
        // The match ignores case: "Spain" gives "es", "ITALY" gives "it", and anything else,
        // including denmark, gives "com".
        return jurisdiction.equalsIgnoreCase(SPAIN) ? "es" : jurisdiction.equalsIgnoreCase(ITALY) ? "it" : "com";
    }

    private static Mapper createJurisdiction(String appName) {
        return appName.contains("bfcasino")
                ? new CasinoMapper()
                : new DefaultMapper();
    }
    private static Mapper createDomainJurisdiction(String appName) {
        return appName.contains("bfcasino")
                ? new CasinoDomainMapper()
                : new DefaultDomainMapper();
    }

    public void setListener(JurisdictionListener jurisdictionListener) {
        mListener = jurisdictionListener;
    }
}
