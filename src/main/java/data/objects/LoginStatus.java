package data.objects;

/**
 * Whether a quick login is under way, shared by MainActivity and its CustomWebViewClient.
 */
public class LoginStatus {

    private boolean mLoginInProgress;

    public boolean isLoginInProgress() {
        return mLoginInProgress;
    }

    public void setLoginInProgress(boolean loginInProgress) {
        mLoginInProgress = loginInProgress;
    }
}
