// Stand-in for Android's "AndroidKeyStore" RSA KeyPairGenerator.
// A small stand-in written for this project; it is not the vendor's code.
package devicekeystore;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Generates an RSA key pair with the platform's generator (2048 bits unless the spec sets a
 * size) and stores it, with a certificate, under the alias of the KeyGenParameterSpec or
 * KeyPairGeneratorSpec it was initialised with, replacing any entry of that alias.
 */
final class DeviceKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

    private static final int DEFAULT_KEY_SIZE = 2048;

    private String mAlias;
    private KeyPairGenerator mGenerator;

    @Override
    public void initialize(int keysize, SecureRandom random) {
        throw new InvalidParameterException(
                "Initialise with a KeyGenParameterSpec or KeyPairGeneratorSpec naming the alias");
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        String alias = DeviceKeyStore.aliasOf(params, true);
        int keySize = DeviceKeyStore.keySizeOf(params, DEFAULT_KEY_SIZE);
        KeyPairGenerator generator;
        try {
            generator = DeviceKeyStore.fromPlatform("SunRsaSign", "KeyPairGenerator RSA",
                    new DeviceKeyStore.PlatformLookup<KeyPairGenerator>() {
                        @Override
                        public KeyPairGenerator get(Provider provider) throws GeneralSecurityException {
                            return KeyPairGenerator.getInstance("RSA", provider);
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage(), e);
        }
        try {
            if (random != null) {
                generator.initialize(keySize, random);
            } else {
                generator.initialize(keySize);
            }
        } catch (InvalidParameterException e) {
            throw new InvalidAlgorithmParameterException("Unsupported RSA key size " + keySize, e);
        }
        mAlias = alias;
        mGenerator = generator;
    }

    @Override
    public KeyPair generateKeyPair() {
        if (mGenerator == null) {
            throw new IllegalStateException("Not initialised with a key store parameter spec");
        }
        KeyPair keyPair = mGenerator.generateKeyPair();
        DeviceKeyStore.storeKeyPair(mAlias, keyPair, new DeviceKeyCertificate(mAlias, keyPair.getPublic()));
        return keyPair;
    }
}
