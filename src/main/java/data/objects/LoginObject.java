/*
 * Builds login credentials in one step: the nested builder collects the UDI, PIN hash and SSO id,
 * then on creation adds an application id and product entity name derived from the jurisdiction.
 * Both private constructors are reached only through the builder, so every instance carries those
 * two derived fields.
 */
package data.objects;

import domain.jurisdiction.JurisdictionIdentifier;

public class LoginObject {

    public String udi;
    public String pinHash;
    public String sessionToken;
    public String applicationId;
    public String productEntityName;

    private LoginObject(String pinUdi, String pinHash, String ssoid) {
        this.udi = pinUdi;
        this.pinHash = pinHash;
        this.sessionToken = ssoid;
    }

    /**
     * Chains to the three-argument constructor first, so the credential fields are set before the
     * two derived names.
     */
    private LoginObject(String pinUdi, String pinHash, String ssoid, String applicationId, String productEntityName) {
        this(pinUdi, pinHash, ssoid);
        this.applicationId = applicationId;
        this.productEntityName = productEntityName;
    }

    public static class LoginObjectBuilder {

        private String pinUdi;
        private String pinHash;
        private String ssoid;

        private JurisdictionIdentifier mJurisdictionIdentifier;

        public LoginObjectBuilder(JurisdictionIdentifier jurisdictionIdentifier) {
            this.mJurisdictionIdentifier = jurisdictionIdentifier;
        }

        public LoginObjectBuilder setPinUdi(String pinUdi) {
            this.pinUdi = pinUdi;
            return this;
        }

        public LoginObjectBuilder setPinHash(String pinHash) {
            this.pinHash = pinHash;
            return this;
        }

        /**
         * The SSO id ends up on the built object as its session token.
         */
        public LoginObjectBuilder setSsoid(String ssoid) {
            this.ssoid = ssoid;
            return this;
        }

        /**
         * Requires a non-null jurisdiction identifier, and any setter not called leaves its field
         * null. Both derived names use the same prefix plus the jurisdiction, so they are always
         * equal.
         */
        public LoginObject createLoginObject() {
            String applicationId = "example-android-app-" + mJurisdictionIdentifier.getJurisdiction();
            String productEntityName = "example-android-app-" + mJurisdictionIdentifier.getJurisdiction();
            return new LoginObject(pinUdi, pinHash, ssoid, applicationId, productEntityName);
        }
    }
}
