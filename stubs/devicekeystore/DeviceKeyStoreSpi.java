// Stand-in for Android's "AndroidKeyStore" KeyStore type.
// A small stand-in written for this project; it is not the vendor's code.
package devicekeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.SecretKey;

/**
 * The "AndroidKeyStore" KeyStore over the in-memory entries of {@link DeviceKeyStore}: key pairs
 * (read as KeyStore.PrivateKeyEntry, with a one-certificate chain) and secret keys (read as
 * KeyStore.SecretKeyEntry). Only {@code load(null)} is accepted; passwords are ignored.
 */
final class DeviceKeyStoreSpi extends KeyStoreSpi {

    @Override
    public Key engineGetKey(String alias, char[] password) {
        DeviceKeyStore.StoredEntry entry = DeviceKeyStore.entry(alias);
        if (entry == null) {
            return null;
        }
        // The key returned is the platform's own key object, with its key material. On Android,
        // private keys in the key store are opaque and give no encoding.
        return entry.secretKey != null ? entry.secretKey : entry.keyPair.getPrivate();
    }

    @Override
    public java.security.cert.Certificate[] engineGetCertificateChain(String alias) {
        java.security.cert.Certificate certificate = engineGetCertificate(alias);
        return certificate == null ? null : new java.security.cert.Certificate[]{certificate};
    }

    @Override
    public java.security.cert.Certificate engineGetCertificate(String alias) {
        DeviceKeyStore.StoredEntry entry = DeviceKeyStore.entry(alias);
        return entry == null ? null : entry.certificate;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        DeviceKeyStore.StoredEntry entry = DeviceKeyStore.entry(alias);
        return entry == null ? null : new Date(entry.created.getTime());
    }

    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
        DeviceKeyStore.StoredEntry entry = DeviceKeyStore.entry(alias);
        if (entry == null) {
            return null;
        }
        if (entry.secretKey != null) {
            return new KeyStore.SecretKeyEntry(entry.secretKey);
        }
        return new KeyStore.PrivateKeyEntry(entry.keyPair.getPrivate(),
                new java.security.cert.Certificate[]{entry.certificate});
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password,
                                  java.security.cert.Certificate[] chain) throws KeyStoreException {
        if (alias == null || key == null) {
            throw new KeyStoreException("alias and key are required");
        }
        if (key instanceof SecretKey) {
            DeviceKeyStore.storeSecretKey(alias, (SecretKey) key);
        } else if (key instanceof PrivateKey) {
            if (chain == null || chain.length == 0 || chain[0] == null) {
                throw new KeyStoreException("A private key needs a certificate chain");
            }
            DeviceKeyStore.storeKeyPair(alias, new KeyPair(chain[0].getPublicKey(), (PrivateKey) key),
                    chain[0]);
        } else {
            throw new KeyStoreException("Unsupported key type: " + key.getClass().getName());
        }
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, java.security.cert.Certificate[] chain)
            throws KeyStoreException {
        throw new KeyStoreException("Encoded keys are not supported");
    }

    @Override
    public void engineSetCertificateEntry(String alias, java.security.cert.Certificate cert)
            throws KeyStoreException {
        // This stub refuses trusted-certificate entries, unlike Android's key store, which stores
        // a certificate on its own under an alias.
        throw new KeyStoreException("Certificate-only entries are not supported");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        DeviceKeyStore.delete(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(DeviceKeyStore.aliases());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return DeviceKeyStore.entry(alias) != null;
    }

    @Override
    public int engineSize() {
        return DeviceKeyStore.aliases().size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return DeviceKeyStore.entry(alias) != null;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        // This is always false here because no certificate-only entry can exist; on Android it is
        // true for aliases that hold only a trusted certificate.
        return false;
    }

    @Override
    public String engineGetCertificateAlias(java.security.cert.Certificate cert) {
        return cert == null ? null : DeviceKeyStore.aliasOf(cert);
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("The device key store cannot be written to a stream");
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
        if (stream != null) {
            throw new IllegalArgumentException("The device key store can only be loaded with null");
        }
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter param) {
        if (param != null) {
            throw new IllegalArgumentException("The device key store can only be loaded with null");
        }
    }
}
