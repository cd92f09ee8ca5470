/*
 * Holds one user's login flag, account id, ssoid, jurisdiction and username as a mutable bean. Its
 * only rule is in the jurisdiction setter, which the constructor also goes through, so an empty
 * jurisdiction is stored as "international".
 */
package domain.userState;

public class UserState {

    private boolean mIsLoggedIn;
    private long mAccountId;
    private String mSsoid;
    private String mJurisdiction;
    private String mUsername;

    public UserState() {
    }

    public UserState(boolean isLoggedin, long accountId, String ssoid, String jurisdiction, String username) {
        this.mIsLoggedIn = isLoggedin;
        this.mAccountId = accountId;
        this.mSsoid = ssoid;
        // Goes through the setter rather than assigning directly, so an empty value becomes
        // "international". A null jurisdiction throws NullPointerException here, from isEmpty.
        this.setJurisdiction(jurisdiction);
        this.mUsername = username;
    }

    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    public long getAccountId() {
        return mAccountId;
    }

    public String getSsoid() {
        return mSsoid;
    }

    public String getJurisdiction() {
        return mJurisdiction;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.mIsLoggedIn = loggedIn;
    }

    public void setAccountId(long accountId) {
        this.mAccountId = accountId;
    }

    public void setSsoid(String ssoid) {
        this.mSsoid = ssoid;
    }

    public void setJurisdiction(String jurisdiction) {
        // An empty string maps to "international", the same fallback jurisdiction that
        // XSellLocalDatasource.getSideloadUrl searches for. Null is not checked.
        if (jurisdiction.isEmpty()) {
            this.mJurisdiction = "international";
        } else {
            this.mJurisdiction = jurisdiction;
        }
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }
}
