// Stand-in for Android's "AndroidKeyStore" AES KeyGenerator.
// A small stand-in written for this project; it is not the vendor's code.
package devicekeystore;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Generates an AES key with the platform's generator (128 bits unless the spec sets a size) and
 * stores it under the alias of the KeyGenParameterSpec it was initialised with, replacing any
 * entry of that alias.
 */
final class DeviceKeyGeneratorSpi extends KeyGeneratorSpi {

    private static final int DEFAULT_KEY_SIZE = 128;

    private String mAlias;
    private KeyGenerator mGenerator;

    @Override
    protected void engineInit(SecureRandom random) {
        // No alias yet: engineGenerateKey refuses until a KeyGenParameterSpec is given.
    }

    @Override
    protected void engineInit(int keysize, SecureRandom random) {
        throw new InvalidParameterException("Initialise with a KeyGenParameterSpec naming the alias");
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        String alias = DeviceKeyStore.aliasOf(params, false);
        int keySize = DeviceKeyStore.keySizeOf(params, DEFAULT_KEY_SIZE);
        KeyGenerator generator;
        try {
            generator = DeviceKeyStore.fromPlatform("SunJCE", "KeyGenerator AES",
                    new DeviceKeyStore.PlatformLookup<KeyGenerator>() {
                        @Override
                        public KeyGenerator get(Provider provider) throws GeneralSecurityException {
                            return KeyGenerator.getInstance("AES", provider);
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage(), e);
        }
        try {
            if (random != null) {
                generator.init(keySize, random);
            } else {
                generator.init(keySize);
            }
        } catch (InvalidParameterException e) {
            throw new InvalidAlgorithmParameterException("Unsupported AES key size " + keySize, e);
        }
        mAlias = alias;
        mGenerator = generator;
    }

    @Override
    protected SecretKey engineGenerateKey() {
        if (mGenerator == null) {
            throw new IllegalStateException("Not initialised with a KeyGenParameterSpec");
        }
        SecretKey key = mGenerator.generateKey();
        DeviceKeyStore.storeSecretKey(mAlias, key);
        return key;
    }
}
