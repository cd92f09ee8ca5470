/*
 * Supplies the RSA key pairs and cipher used by SecureDataset. createNewKeys generates a pair in
 * the Android keystore under an alias only when none exists, using a generation spec chosen by API
 * level. getCipher returns an RSA cipher with PKCS#1 padding from a provider that also depends on
 * the API level.
 */
package data.security;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

class SecureDatasetConfig {

    private static final String KEY_ALGORITHM_RSA = "RSA";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private Context mContext;
    private KeyStore mKeyStore;

    public SecureDatasetConfig(Context context, KeyStore keyStore) {
        this.mContext = context;
        this.mKeyStore = keyStore;
    }

    /**
     * Repeated calls keep the existing pair; any failure is only printed, leaving the alias
     * without keys.
     */
    void createNewKeys(String alias) {
        try {
            // Create new key if needed
            if (!mKeyStore.containsAlias(alias)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);
                generator.initialize(getParameterSpec(alias));
                generator.generateKeyPair();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches give a certificate valid for one year from now with serial number 1 and the
     * fixed subject; at API level M and below the older builder is used, and above it the newer
     * one.
     */
    private AlgorithmParameterSpec getParameterSpec(String alias) {

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);

        X500Principal principal = new X500Principal("CN=*.sample-app.example, O=Example-Operator");

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return new KeyPairGeneratorSpec.Builder(mContext)
                    .setAlias(alias)
                    .setSubject(principal)
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime()).setEndDate(end.getTime())
                    .build();
        } else {
            // PKCS#1 padding and ECB here match RSA_MODE, which the key must allow for getCipher's
            // cipher to be initialized with it; user authentication is not required, so the keys
            // can be used without the user unlocking them.
            return new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setCertificateSubject(principal)
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setKeyValidityStart(start.getTime())
                    .setKeyValidityEnd(end.getTime())
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setUserAuthenticationRequired(false)
                    .setRandomizedEncryptionRequired(false)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build();
        }
    }

    /**
     * Below API level M the AndroidOpenSSL provider is requested, otherwise the keystore's
     * workaround provider; unlike the other methods, a failure here is rethrown as an unchecked
     * exception.
     */
    Cipher getCipher() {
        try {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    ? Cipher.getInstance(RSA_MODE, "AndroidOpenSSL") : Cipher.getInstance(RSA_MODE, "AndroidKeyStoreBCWorkaround");
        } catch (Exception exception) {
            throw new RuntimeException("getCipher: Failed to get an instance of Cipher", exception);
        }
    }
}
