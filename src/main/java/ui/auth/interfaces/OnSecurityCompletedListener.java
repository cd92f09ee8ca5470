package ui.auth.interfaces;

/**
 * Implemented by the activity hosting an auth fragment: the user entered a PIN, a pattern or a
 * recognised fingerprint (whose stored PIN is passed as the value).
 */
public interface OnSecurityCompletedListener {
    void onLoginMethodCompleted(String method, String value);
}
