// Stand-in for the ciphers of Android's key store providers ("AndroidKeyStoreBCWorkaround").
// A small stand-in written for this project; it is not the vendor's code.
package devicekeystore;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * A cipher of one fixed transformation that hands every operation to the platform's cipher of
 * the equivalent transformation (for example "AES/CBC/PKCS7Padding" to the JDK's
 * "AES/CBC/PKCS5Padding"), so it works with the keys of the in-memory device key store.
 */
final class DelegatingCipherSpi extends CipherSpi {

    private final String mMode;
    private final String mPadding;
    private final Cipher mDelegate;

    /**
     * @param mode                   the only mode accepted, e.g. "ECB"
     * @param padding                the only padding accepted, e.g. "PKCS1Padding"
     * @param platformTransformation the platform transformation doing the work
     */
    DelegatingCipherSpi(String mode, String padding,
                        final String platformTransformation) throws NoSuchAlgorithmException {
        mMode = mode;
        mPadding = padding;
        // Every operation runs in process on the JDK's SunJCE cipher with whatever key is passed.
        // Android's key store ciphers do the work inside the key store and accept only key store
        // keys.
        mDelegate = DeviceKeyStore.fromPlatform("SunJCE", "Cipher " + platformTransformation,
                new DeviceKeyStore.PlatformLookup<Cipher>() {
                    @Override
                    public Cipher get(Provider provider) throws GeneralSecurityException {
                        return Cipher.getInstance(platformTransformation, provider);
                    }
                });
    }

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!mMode.equalsIgnoreCase(mode)) {
            throw new NoSuchAlgorithmException("Only mode " + mMode + " is supported, not " + mode);
        }
    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (!mPadding.equalsIgnoreCase(padding)) {
            throw new NoSuchPaddingException("Only padding " + mPadding + " is supported, not " + padding);
        }
    }

    @Override
    protected int engineGetBlockSize() {
        return mDelegate.getBlockSize();
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        return mDelegate.getOutputSize(inputLen);
    }

    @Override
    protected byte[] engineGetIV() {
        return mDelegate.getIV();
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return mDelegate.getParameters();
    }

    @Override
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        if (key instanceof RSAKey) {
            return ((RSAKey) key).getModulus().bitLength();
        }
        byte[] encoded = key == null ? null : key.getEncoded();
        if (encoded == null) {
            throw new InvalidKeyException("Cannot tell the size of " + key);
        }
        return encoded.length * 8;
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        mDelegate.init(opmode, key, random);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        mDelegate.init(opmode, key, params, random);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        mDelegate.init(opmode, key, params, random);
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        return mDelegate.update(input, inputOffset, inputLen);
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output,
                               int outputOffset) throws ShortBufferException {
        return mDelegate.update(input, inputOffset, inputLen, output, outputOffset);
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        return input == null
                ? mDelegate.doFinal()
                : mDelegate.doFinal(input, inputOffset, inputLen);
    }

    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output,
                                int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return input == null
                ? mDelegate.doFinal(output, outputOffset)
                : mDelegate.doFinal(input, inputOffset, inputLen, output, outputOffset);
    }

    @Override
    protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
        return mDelegate.wrap(key);
    }

    @Override
    protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
            throws InvalidKeyException, NoSuchAlgorithmException {
        return mDelegate.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
    }
}
