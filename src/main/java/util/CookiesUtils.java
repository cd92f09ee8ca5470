package util;

import android.webkit.CookieManager;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes the web view's cookies through android.webkit.CookieManager. Cookies are read
 * for the server URL held in PreferenceUtils.
 */
public class CookiesUtils {

    private static final String COOKIE_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    private final PreferenceUtils mPreferenceUtils;

    public CookiesUtils(String domain, WebView webView, PreferenceUtils preferenceUtils) {
        mPreferenceUtils = preferenceUtils;
    }

    public void setCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }

    /**
     * Value of the cookie named name for the server URL, or null when there is no such cookie (or
     * name is null).
     */
    public String getCookie(String name) {
        if (name == null) {
            return null;
        }
        String cookies = CookieManager.getInstance().getCookie(mPreferenceUtils.getServerUrl());
        if (cookies == null) {
            return null;
        }
        for (String pair : cookies.split(";")) {
            String cookie = pair.trim();
            int separator = cookie.indexOf('=');
            String key = separator >= 0 ? cookie.substring(0, separator).trim() : cookie;
            if (name.equals(key)) {
                return separator >= 0 ? cookie.substring(separator + 1).trim() : "";
            }
        }
        return null;
    }

    /**
     * Expires the cookie by setting it empty with an expiry date in the past.
     */
    public void deleteCookie(String url, String name) {
        setCookie(url, name + "=; expires=" + getExpireDate(-1));
    }

    public boolean isValid(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Cookie expiry date the given number of days from now, e.g. "Tue, 05 Mar 2024 10:00:00 GMT".
     */
    public static String getExpireDate(int days) {
        TimeZone gmt = TimeZone.getTimeZone("GMT");
        Calendar calendar = Calendar.getInstance(gmt);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        SimpleDateFormat format = new SimpleDateFormat(COOKIE_DATE_FORMAT, Locale.US);
        format.setTimeZone(gmt);
        return format.format(calendar.getTime());
    }
}
