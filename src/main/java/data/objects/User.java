/*
 * Plain mutable holder for the login flag, account id, session token, jurisdiction and username;
 * it does no validation and no synchronisation.
 */
package data.objects;

/**
 * In-memory state of the user as last reported by the web page.
 */
public class User {

    private boolean mLoggedIn;
    /**
     * Zero until set, just as the login flag starts false and the three string fields start null.
     */
    private long mAccountId;
    private String mSessionToken;
    private String mJurisdiction;
    private String mUsername;

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
    }

    public long getAccountId() {
        return mAccountId;
    }

    public void setAccountId(long accountId) {
        mAccountId = accountId;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public void setSessionToken(String sessionToken) {
        mSessionToken = sessionToken;
    }

    public String getJurisdiction() {
        return mJurisdiction;
    }

    public void setJurisdiction(String jurisdiction) {
        mJurisdiction = jurisdiction;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }
}
