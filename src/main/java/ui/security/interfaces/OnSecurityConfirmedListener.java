package ui.security.interfaces;

/**
 * Implemented by the activity hosting SecurityPinFragment: the new PIN was entered twice and both
 * entries match.
 */
public interface OnSecurityConfirmedListener {
    void onLoginMethodConfirmed(String method, String value);
}
