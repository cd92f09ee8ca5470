package ui.security.domain;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, in the "new_launch" preferences file, the login URL that sent the user to quick
 * login (the started game) and the redirect method, so the pinlogin POST can send them back.
 * Getters return null when nothing is stored.
 */
public class NewLaunch {
    private static final String PREFS_NAME = "new_launch";
    private static final String KEY_STARTED_GAME = "startedGame";
    private static final String KEY_REDIRECT_METHOD = "redirectMethod";

    private SharedPreferences mPreferences;

    public NewLaunch(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveNewStart(String url) {
        mPreferences.edit().putString(KEY_STARTED_GAME, url).commit();
    }

    public String getStartedGame() {
        return mPreferences.getString(KEY_STARTED_GAME, null);
    }

    public void clearNewLaunchUrl() {
        mPreferences.edit().remove(KEY_STARTED_GAME).commit();
    }

    public void saveRedirectMethod(String url) {
        mPreferences.edit().putString(KEY_REDIRECT_METHOD, url).commit();
    }

    public String getRedirectMethod() {
        return mPreferences.getString(KEY_REDIRECT_METHOD, null);
    }

    public void clearRedirectMethod() {
        mPreferences.edit().remove(KEY_REDIRECT_METHOD).commit();
    }
}
