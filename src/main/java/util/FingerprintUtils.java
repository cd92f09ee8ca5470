package util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;

/**
 * Fingerprint helpers: whether the device has a sensor, whether it can be used now, and starting
 * an authentication with the platform FingerprintManager (API 23+).
 */
public class FingerprintUtils {

    private Context mContext;

    public FingerprintUtils(Context context) {
        mContext = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public CancellationSignal startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject,
                                        FingerprintManager.AuthenticationCallback callback) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, cancellationSignal, 0, callback, null);
        return cancellationSignal;
    }

    /**
     * True on API 23+ when the device has a fingerprint sensor.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkFingerprintHardware(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager =
                (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return isHardwareDetected(manager);
    }

    /**
     * True when the sensor is there, the fingerprint permission is granted, the lock screen is
     * secured and at least one fingerprint is enrolled.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkFingerprintAvailability(Context context, KeyguardManager keyguardManager,
                                                       FingerprintManager fingerprintManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (!isHardwareDetected(fingerprintManager)) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (!keyguardManager.isKeyguardSecure()) {
            return false;
        }
        return fingerprintManager.hasEnrolledFingerprints();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isHardwareDetected(FingerprintManager manager) {
        return manager != null && manager.isHardwareDetected();
    }
}
