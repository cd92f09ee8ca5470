package ui.auth.interfaces;

/**
 * Implemented by the activity hosting an auth fragment: the quick login method was given up
 * (normal log in chosen, or the fingerprint sensor locked out).
 */
public interface OnSecurityFailedListener {
    void onLoginMethodFailed(String method);
}
