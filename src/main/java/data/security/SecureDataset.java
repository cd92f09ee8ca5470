/*
 * Keeps each credential value encrypted in an app-private file named after its keystore alias. The
 * constructor loads the Android keystore and makes sure an RSA key pair exists for every alias.
 * putString encrypts Base64 text with the alias's public key, and getString decrypts it with the
 * private key, both through IOSecureDataset. Callers' keys are mapped to one of the seven aliases
 * by substring, and errors in these paths are logged rather than thrown.
 */
package data.security;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import util.Log;
import util.Utils;

/**
 * Stores strings encrypted with RSA keys from the Android keystore, one private file per alias.
 **/
public class SecureDataset {
    public static final String PIN_UDI_ALIAS = "com.betfair.casino.app.pinUdi";
    public static final String PIN_HASH_ALIAS = "com.betfair.casino.app.pinHash";

    public static final String FINGERPRINT_UDI_ALIAS = "com.betfair.casino.app.fingerprintUdi";
    public static final String FINGERPRINT_HASH_ALIAS = "com.betfair.casino.app.fingerprintHash";
    public static final String FINGERPRINT_PIN_ALIAS = "com.betfair.casino.app.fingerprintPin";

    public static final String PATTERN_UDI_ALIAS = "com.betfair.casino.app.patternUdi";
    public static final String PATTERN_HASH_ALIAS = "com.betfair.casino.app.patternHash";

    private static final String KEYSTORE_TYPE = "AndroidKeyStore";
    private static final String SECURED_DATA_FILE = "secured.dat";
    private Context mContext;
    private KeyStore keyStore;
    private IOSecureDataset mIOSecureDataset;
    private SecureDatasetConfig mConfig;

    /**
     * initKeyStore must run first, because the config keeps the loaded keystore reference to check
     * for and create keys.
     */
    public SecureDataset(Context context) {
        this.mContext = context;
        this.mIOSecureDataset = new IOSecureDataset();

        initKeyStore();

        mConfig = new SecureDatasetConfig(mContext, keyStore);
        // A key pair is created for each alias above, and existing ones are kept.
        mConfig.createNewKeys(PIN_UDI_ALIAS);
        mConfig.createNewKeys(PIN_HASH_ALIAS);
        mConfig.createNewKeys(FINGERPRINT_UDI_ALIAS);
        mConfig.createNewKeys(FINGERPRINT_HASH_ALIAS);
        mConfig.createNewKeys(FINGERPRINT_PIN_ALIAS);
        mConfig.createNewKeys(PATTERN_UDI_ALIAS);
        mConfig.createNewKeys(PATTERN_HASH_ALIAS);
    }

    /**
     * Loading with null passes no stream or password, which is how the Android keystore is opened;
     * on failure the error is only printed, and later key lookups fail inside their callers' catch
     * blocks.
     */
    private void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            keyStore.load(null);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void putString(@KeystoreAlias String udi, String clearText) {
        try {
            String alias = udiToAlias(udi);
            // A null or empty value writes nothing, so any file written earlier for this alias
            // keeps its old content.
            if (clearText != null && !clearText.isEmpty()) {

                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
                RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

                Cipher cipher = mConfig.getCipher();
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // Without append mode the file is truncated, so each write replaces the previous
                // value for the alias.
                OutputStream outputStream = mContext.openFileOutput(alias, Context.MODE_PRIVATE);
                CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);

                mIOSecureDataset.writeTo(cipherOutputStream, clearText);
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Returns the default when no file exists for the alias or when any step throws, such as a
     * missing key entry; the cipher is set up before the file check, so a missing key yields the
     * default even if a file exists.
     */
    public String getString(String udi, String defaultValue) {
        try {
            String alias = udiToAlias(udi);
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            String value = defaultValue;

            Cipher cipher = mConfig.getCipher();
            cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            File file = new File(mContext.getFilesDir(), alias);
            if (file.exists()) {
                InputStream inputStream = mContext.openFileInput(alias);
                CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
                value = mIOSecureDataset.readFrom(cipherInputStream);
                cipherInputStream.close();
            }
            return value;
        } catch (Exception e) {
            Log.e(android.util.Log.getStackTraceString(e));
        }
        return defaultValue;
    }

    // An alias counts as present only when it holds a non-empty value
    public boolean contains(@KeystoreAlias String udi) {
        Utils.checkNotNull(udi);
        // A null default means a missing file or a read failure yields false.
        String key = getString(udi, null);
        return key != null && !key.isEmpty();
    }

    /**
     * Matching is case-sensitive and checked in this order; each alias constant maps to itself,
     * and a key matching none of the fragments, such as "abc", falls back to the PIN UDI alias.
     */
    private String udiToAlias(String udi) {
        return udi.contains("pinUdi") ? PIN_UDI_ALIAS :
                udi.contains("pinHash") ? PIN_HASH_ALIAS :
                        udi.contains("fingerprintUdi") ? FINGERPRINT_UDI_ALIAS :
                                udi.contains("fingerprintHash") ? FINGERPRINT_HASH_ALIAS :
                                        udi.contains("fingerprintPin") ? FINGERPRINT_PIN_ALIAS :
                                                udi.contains("patternUdi") ? PATTERN_UDI_ALIAS :
                                                        udi.contains("patternHash") ? PATTERN_HASH_ALIAS : PIN_UDI_ALIAS;
    }

    /**
     * Deletes every entry in the keystore, not only the seven aliases, and leaves the encrypted
     * files in place; keys are created again only by constructing a new instance.
     */
    public void clear() {
        Enumeration<String> aliases = null;
        try {
            aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                keyStore.deleteEntry(aliases.nextElement());
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Source retention means the annotation marks intended arguments only and enforces nothing at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface KeystoreAlias {
    }


}
