/*
 * Static helpers for null checks, package lookup, dp and pixel conversion, deep-link host checks,
 * byte-list conversion and SHA-256 hex. One instance method uses the stored Context to check
 * country codes against a string-array resource.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.betfair.R;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class Utils {

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * The message is built from the null argument, so it always reads "null must not be null!".
     */
    public static <T> T checkNotNull(T t) {
        if (t == null) {
            throw new NullPointerException(t + " must not be null!");
        } else {
            return t;
        }
    }

    public static boolean isMarketVersion(Context context) {
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package has that name, which turns into
     * false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Matches by equals, so the code must match an entry of available_countries exactly, including
     * its case.
     */
    public boolean isValidCountry(String countryCode){
        List<String> arrayList =  Arrays.asList(context.getResources().getStringArray(R.array.available_countries));
        return arrayList.contains(countryCode);
    }

    /**
     * The scale is densityDpi over 160. At 480 dpi the scale is 3, so 8 dp becomes 24 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * The cast truncates: at 240 dpi, 8 dp gives 12; at 200 dpi, 8 × 1.25 = 10.
     */
    public static int dp8(Context context){
        return (int)convertDpToPixel(8,context);
    }

    public static int dp16(Context context){
        return (int)convertDpToPixel(16,context);
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * False for a null intent, data URI or host; otherwise true when the host contains either
     * substring.
     */
    public static boolean isDeeplinkDevEnv(Intent intent){
        if(intent != null && intent.getData() != null){
            String host = intent.getData().getHost();
            return host != null && (host.contains("nxt") ||  host.contains("gmmaster"));
        }
        return false;
    }

    /**
     * Each Byte is unboxed, so a null element throws NullPointerException.
     */
    public static byte[] toByteArray(List<Byte> bytes){
        byte[] array = new byte[bytes.size()];
        int i = 0;
        for (Byte b : bytes) {
            array[i++] = b;
        }

        return array;
    }

    /**
     * Lower-case hex of the SHA-256 digest of the value's UTF-8 bytes (64 characters). A null
     * value throws NullPointerException.
     */
    public static String sha256Hex(String value) {
        checkNotNull(value);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(value.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The mask is needed because the byte is signed and >> sign-extends. Each byte
                // gives its high nibble, then its low one, so 0xAB becomes "ab".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
