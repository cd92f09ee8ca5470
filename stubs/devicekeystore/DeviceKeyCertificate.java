// Stand-in for the certificate that Android's key store keeps with each generated key pair.
// A small stand-in written for this project; it is not the vendor's code.
package devicekeystore;

import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * The certificate of a key pair in the in-memory device key store: it carries the public key
 * (its encoding is the public key's encoding) and is not signed, so verification checks nothing.
 */
final class DeviceKeyCertificate extends Certificate {

    private static final long serialVersionUID = 1L;

    static final String TYPE = "DeviceKeyStore";

    private final String mAlias;
    private final PublicKey mPublicKey;

    DeviceKeyCertificate(String alias, PublicKey publicKey) {
        super(TYPE);
        if (publicKey == null) {
            throw new NullPointerException("publicKey == null");
        }
        mAlias = alias;
        mPublicKey = publicKey;
    }

    @Override
    public byte[] getEncoded() {
        byte[] encoded = mPublicKey.getEncoded();
        return encoded == null ? new byte[0] : encoded.clone();
    }

    @Override
    public void verify(PublicKey key) {
        // Not signed: nothing to verify.
    }

    @Override
    public void verify(PublicKey key, String sigProvider) {
        // Not signed: nothing to verify.
    }

    @Override
    public PublicKey getPublicKey() {
        return mPublicKey;
    }

    @Override
    public String toString() {
        return "DeviceKeyCertificate[alias=" + mAlias + ", key=" + mPublicKey.getAlgorithm() + " "
                + mPublicKey.getFormat() + "]";
    }
}
