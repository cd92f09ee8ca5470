// Stand-in for Android's hardware-backed key store providers ("AndroidKeyStore" and
// "AndroidKeyStoreBCWorkaround"), for a desktop JVM such as Robolectric's.
// A small stand-in written for this project; it is not the vendor's code.
package devicekeystore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * Registers two JCA providers that behave like the device's key store, keeping every key in
 * memory for the life of the process:
 * <ul>
 * <li>"AndroidKeyStore": KeyStore "AndroidKeyStore", KeyPairGenerator "RSA" (initialised with
 * an android.security.keystore.KeyGenParameterSpec or android.security.KeyPairGeneratorSpec,
 * stores the pair under the spec's alias), KeyGenerator "AES" (KeyGenParameterSpec, stores the
 * key), and Cipher "AES/CBC/PKCS7Padding" (found by Cipher.getInstance without a provider);</li>
 * <li>"AndroidKeyStoreBCWorkaround": Cipher "RSA/ECB/PKCS1Padding".</li>
 * </ul>
 * The ciphers hand the work to the platform's own implementations.
 */
public final class DeviceKeyStore {

    static final String KEY_STORE_PROVIDER = "AndroidKeyStore";
    static final String CIPHER_PROVIDER = "AndroidKeyStoreBCWorkaround";

    private static final String KEY_GEN_PARAMETER_SPEC = "android.security.keystore.KeyGenParameterSpec";
    private static final String KEY_PAIR_GENERATOR_SPEC = "android.security.KeyPairGeneratorSpec";

    /** Entries by alias, in creation order. Guarded by itself. */
    private static final Map<String, StoredEntry> sEntries = new LinkedHashMap<String, StoredEntry>();

    private DeviceKeyStore() {
    }

    /**
     * Adds both providers (at the end of the provider list) unless providers of those names are
     * already registered.
     */
    public static synchronized void install() {
        if (Security.getProvider(KEY_STORE_PROVIDER) == null) {
            StubProvider keyStore = new StubProvider(KEY_STORE_PROVIDER,
                    "In-memory stand-in for the device key store");
            keyStore.add("KeyStore", "AndroidKeyStore", DeviceKeyStoreSpi.class, new SpiFactory() {
                @Override
                public Object create() {
                    return new DeviceKeyStoreSpi();
                }
            });
            keyStore.add("KeyPairGenerator", "RSA", DeviceKeyPairGeneratorSpi.class, new SpiFactory() {
                @Override
                public Object create() throws NoSuchAlgorithmException {
                    return new DeviceKeyPairGeneratorSpi();
                }
            });
            keyStore.add("KeyGenerator", "AES", DeviceKeyGeneratorSpi.class, new SpiFactory() {
                @Override
                public Object create() throws NoSuchAlgorithmException {
                    return new DeviceKeyGeneratorSpi();
                }
            });
            keyStore.add("Cipher", "AES/CBC/PKCS7Padding", DelegatingCipherSpi.class, new SpiFactory() {
                @Override
                public Object create() throws NoSuchAlgorithmException {
                    // PKCS#7 padding of 16-byte blocks is what the JDK calls PKCS5Padding.
                    return new DelegatingCipherSpi("CBC", "PKCS7Padding", "AES/CBC/PKCS5Padding");
                }
            });
            Security.addProvider(keyStore);
        }
        if (Security.getProvider(CIPHER_PROVIDER) == null) {
            StubProvider cipher = new StubProvider(CIPHER_PROVIDER,
                    "In-memory stand-in for the device key store's ciphers");
            cipher.add("Cipher", "RSA/ECB/PKCS1Padding", DelegatingCipherSpi.class, new SpiFactory() {
                @Override
                public Object create() throws NoSuchAlgorithmException {
                    return new DelegatingCipherSpi("ECB", "PKCS1Padding", "RSA/ECB/PKCS1Padding");
                }
            });
            Security.addProvider(cipher);
        }
    }

    // ---- storage -------------------------------------------------------------------------

    static void storeKeyPair(String alias, KeyPair keyPair, Certificate certificate) {
        synchronized (sEntries) {
            sEntries.remove(alias);
            sEntries.put(alias, new StoredEntry(keyPair, certificate, null));
        }
    }

    static void storeSecretKey(String alias, SecretKey secretKey) {
        synchronized (sEntries) {
            sEntries.remove(alias);
            sEntries.put(alias, new StoredEntry(null, null, secretKey));
        }
    }

    static StoredEntry entry(String alias) {
        synchronized (sEntries) {
            return sEntries.get(alias);
        }
    }

    static void delete(String alias) {
        synchronized (sEntries) {
            sEntries.remove(alias);
        }
    }

    /** A copy of the aliases, so callers may delete while they walk it. */
    static List<String> aliases() {
        synchronized (sEntries) {
            return new ArrayList<String>(sEntries.keySet());
        }
    }

    static String aliasOf(Certificate certificate) {
        synchronized (sEntries) {
            for (Map.Entry<String, StoredEntry> e : sEntries.entrySet()) {
                Certificate own = e.getValue().certificate;
                if (own != null && own.equals(certificate)) {
                    return e.getKey();
                }
            }
            return null;
        }
    }

    /** One alias: either a key pair with its certificate, or a secret key. */
    static final class StoredEntry {
        final KeyPair keyPair;
        final Certificate certificate;
        final SecretKey secretKey;
        final Date created = new Date();

        StoredEntry(KeyPair keyPair, Certificate certificate, SecretKey secretKey) {
            this.keyPair = keyPair;
            this.certificate = certificate;
            this.secretKey = secretKey;
        }
    }

    // ---- key specs -----------------------------------------------------------------------
    // The Android spec classes are read by reflection, not by instanceof: under Robolectric each
    // sandbox has its own copy of android.* classes, while a provider registered with the JVM is
    // shared by all of them.

    /**
     * @param allowKeyPairGeneratorSpec whether the older KeyPairGeneratorSpec is accepted
     * @return the spec's key store alias
     */
    static String aliasOf(AlgorithmParameterSpec spec, boolean allowKeyPairGeneratorSpec)
            throws InvalidAlgorithmParameterException {
        if (spec == null) {
            throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
        }
        String name = spec.getClass().getName();
        if (!name.equals(KEY_GEN_PARAMETER_SPEC)
                && !(allowKeyPairGeneratorSpec && name.equals(KEY_PAIR_GENERATOR_SPEC))) {
            throw new InvalidAlgorithmParameterException("Unsupported parameter spec: " + name);
        }
        Object alias = call(spec, "getKeystoreAlias");
        if (!(alias instanceof String) || ((String) alias).isEmpty()) {
            throw new InvalidAlgorithmParameterException("The spec has no key store alias");
        }
        return (String) alias;
    }

    /**
     * @return the spec's key size in bits, or {@code defaultSize} when it sets none
     */
    static int keySizeOf(AlgorithmParameterSpec spec, int defaultSize)
            throws InvalidAlgorithmParameterException {
        Object size = call(spec, "getKeySize");
        return size instanceof Integer && (Integer) size > 0 ? (Integer) size : defaultSize;
    }

    private static Object call(Object target, String method) throws InvalidAlgorithmParameterException {
        try {
            Method m = target.getClass().getMethod(method);
            return m.invoke(target);
        } catch (NoSuchMethodException e) {
            throw invalid(target, method, e);
        } catch (IllegalAccessException e) {
            throw invalid(target, method, e);
        } catch (InvocationTargetException e) {
            throw invalid(target, method, e.getCause());
        }
    }

    private static InvalidAlgorithmParameterException invalid(Object target, String method, Throwable cause) {
        InvalidAlgorithmParameterException e = new InvalidAlgorithmParameterException(
                "Cannot read " + method + "() of " + target.getClass().getName());
        e.initCause(cause);
        return e;
    }

    // ---- platform implementations --------------------------------------------------------

    /** Gets an object from one provider. */
    interface PlatformLookup<T> {
        T get(Provider provider) throws GeneralSecurityException;
    }

    /**
     * Gets an implementation from the platform's providers, {@code preferred} first, never from
     * this stand-in's own providers.
     */
    static <T> T fromPlatform(String preferred, String what, PlatformLookup<T> lookup)
            throws NoSuchAlgorithmException {
        List<Provider> providers = new ArrayList<Provider>();
        Provider first = Security.getProvider(preferred);
        if (first != null) {
            providers.add(first);
        }
        for (Provider provider : Security.getProviders()) {
            if (provider != first) {
                providers.add(provider);
            }
        }
        GeneralSecurityException last = null;
        for (Provider provider : providers) {
            if (provider instanceof StubProvider
                    || KEY_STORE_PROVIDER.equals(provider.getName())
                    || CIPHER_PROVIDER.equals(provider.getName())) {
                continue;
            }
            try {
                return lookup.get(provider);
            } catch (GeneralSecurityException e) {
                last = e;
            }
        }
        NoSuchAlgorithmException e = new NoSuchAlgorithmException(what + " is not available on this platform");
        e.initCause(last);
        throw e;
    }

    // ---- providers -----------------------------------------------------------------------

    /** Makes one SPI object. */
    interface SpiFactory {
        Object create() throws NoSuchAlgorithmException;
    }

    /**
     * A provider whose services build their SPI objects directly, so no class is looked up by
     * name through a class loader.
     */
    static final class StubProvider extends Provider {

        private static final long serialVersionUID = 1L;

        StubProvider(String name, String info) {
            super(name, 1.0, info);
        }

        void add(String type, String algorithm, Class<?> spiClass, final SpiFactory factory) {
            putService(new Service(this, type, algorithm, spiClass.getName(), null, null) {
                @Override
                public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
                    return factory.create();
                }
            });
        }
    }
}
