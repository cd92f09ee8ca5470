/*
 * Persists app settings and session data in the default SharedPreferences, with login-option flags
 * and an invalid-login counter kept in a separate "SSOID" preferences file. A lazily created
 * single instance gets its Context and Gson from the application component, and the public getters
 * and setters go through private typed helpers keyed by the constants below. Lists and the user
 * state are stored as Gson JSON strings and read back with TypeToken types. Storing the navigation
 * configuration also pushes the list to the application component. String writes use apply, which
 * is asynchronous, while boolean and long writes use commit, which is synchronous.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import data.objects.NavigationPolicyObject;

import domain.userState.UserState;
import domain.xsell.XsellData;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import ui.GameWrapperApplication;

public class PreferenceUtils {

	/**
	 * Each constant names one stored value, so changing a key's text leaves values already saved
	 * under the old text unreachable.
	 */
	private static final String PREF_KEY_FIRST_OPEN = "first_open";
	private static final String USER_STATE = "user_state";
	private static final String PREF_KEY_REDIRECT_URL = "redirect_url";
	
	private static final String PREF_KEY_POLICY_BYPASS = "bypass_policy";
	
	private static final String PREF_KEY_POLICY_BYPASS_JURISDICTION_CHANGED = "bypass_jurisdiction_changed";
	private static final String PREF_KEY_FIRST_LOGIN = "first_login";

	private static final String PREF_KEY_XSELL_JURISDICTIONS = "xsell_jurisdictions";

    private static final String PREF_KEY_CONFIGURATION_OBJECT = "configuration_object";

    private static final String SERVER_URL = "SERVER_URL";
    
    private static final String DOMAIN_URL = "DOMAIN_URL";
	private static final String ACCOUNT_ID = "ACCOUNT_ID";

    /**
     * The constructor assigns this field, so getInstance builds one instance the first time and
     * returns it on every later call.
     */
    private static PreferenceUtils sInstance;

    private static final String PREF_SESSION_TOKEN = "PREF_SESSION_TOKEN";
    private static final String PREF_IS_LOGGED_IN = "PREF_IS_LOGGED_IN";

    private Context mContext;

    private Gson mGson;

    private PreferenceUtils(Context context, Gson gson) {
        mContext = context;
        mGson = gson;
        sInstance = this;
    }

    /**
     * On the first call the application component must already be able to provide a Context and a
     * Gson.
     */
    public static PreferenceUtils getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        Context context = GameWrapperApplication.getApplicationComponent().provideContext();
        Gson gson = GameWrapperApplication.getApplicationComponent().provideGson();
        return new PreferenceUtils(context, gson);
    }

    /**
     * The anonymous TypeToken subclass keeps the List's element type, which erasure would drop, so
     * Gson builds NavigationPolicyObject elements rather than generic maps.
     */
    private static Type TypeListNavigationPolicy() {
        return new TypeToken<List<NavigationPolicyObject>>() {
        }.getType();
    }

    private SharedPreferences.Editor getPrefsEditor() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.edit();
    }

    @Nullable
    private String getString(String prefKey) {
        return getString(prefKey, null);
    }

    /**
     * Returns defaultValue when the key has never been stored or has been removed.
     */
    private String getString(String prefKey, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(prefKey, defaultValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background. A null
     * value removes the key, so later reads return the default.
     */
    private void storeString(String key, String value) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putString(key, value);
        editor.apply();
    }
    
    /**
     * Reads as 0 when nothing has been stored.
     */
    private long getLong(String prefKey) {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getLong(prefKey, 0);
    }
    
    private void storeLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Absent keys read as true, so the first-launch, first-login, bypass and logged-in flags
     * report true until false is stored.
     */
    private boolean getBoolean(String prefKey) {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(prefKey, true);
    }

    /**
     * commit writes to disk synchronously before returning.
     */
    private void storeBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putBoolean(key, value);
        editor.commit();
    }


    public boolean isFirstLaunch() {
        return getBoolean(PREF_KEY_FIRST_OPEN);
    }

    public void storeFirstLaunch(boolean isFirstLaunch) {
        storeBoolean(PREF_KEY_FIRST_OPEN, isFirstLaunch);
    }

    public void storeRedirectUrl(String redirectUrl) {
        storeString(PREF_KEY_REDIRECT_URL, redirectUrl);
    }

    public String getRedirectUrl() {
        return getString(PREF_KEY_REDIRECT_URL);
    }

    public void storePolicyBypass(boolean isBypassed) {
        storeBoolean(PREF_KEY_POLICY_BYPASS, isBypassed);
    }

    public boolean isPolicyBypass() {
        return getBoolean(PREF_KEY_POLICY_BYPASS);
    }

    public void jurisdictionHasChanged(boolean isBypassed) {
        storeBoolean(PREF_KEY_POLICY_BYPASS_JURISDICTION_CHANGED, isBypassed);
    }

    public boolean hasJurisdictionChanged() {
        return getBoolean(PREF_KEY_POLICY_BYPASS_JURISDICTION_CHANGED);
    }

    public boolean isFirstLogin() {
        return getBoolean(PREF_KEY_FIRST_LOGIN);
    }
    /**
     * Reads the separate SSOID file and returns true if any listed flag is true; each flag
     * defaults to false.
     */
    public boolean isAuthOptionEnabled() {
		SharedPreferences prefs = mContext.getSharedPreferences("SSOID", Context.MODE_PRIVATE);
        boolean authMethod =    prefs.getBoolean("fingerprintLogin",false) ||
        						prefs.getBoolean("pinLogin",false) ||
                                prefs.getBoolean("fingerprintLogin",false) ||
                                prefs.getBoolean("patternLogin",false);
        return authMethod;
   }

    public void storeFirstLogin(boolean isFirstLogin) {
        storeBoolean(PREF_KEY_FIRST_LOGIN, isFirstLogin);
    }

	/**
	 * Saves the list as JSON, then hands the same list to the application component so that the
	 * in-memory policy matches what was stored.
	 */
	public void storeCurrentConfiguration(List<NavigationPolicyObject> policyList){
		String configurationObject =  mGson.toJson(policyList, TypeListNavigationPolicy());
		storeString(PREF_KEY_CONFIGURATION_OBJECT, configurationObject);

        GameWrapperApplication.getApplicationComponent().setNavigationPolicyObject(policyList);
	}

    /**
     * When nothing has been stored yet, it parses the JSON returned by
     * ActivityUtils.loadLocalNavigationPolicyObject instead.
     */
    public List<NavigationPolicyObject> getCurrentConfiguration() {
        String navigationPolicy = getString(PREF_KEY_CONFIGURATION_OBJECT);
        if(navigationPolicy == null){
            navigationPolicy = ActivityUtils.loadLocalNavigationPolicyObject(mContext);
        }
        return mGson.fromJson(navigationPolicy,TypeListNavigationPolicy());
    }
    
    /**
     * Returns the built-in default until persistServerUrl stores a value.
     */
    public String getServerUrl() {
		return getString(SERVER_URL, "https://mcasino.example-gaming.example");
	}

	public void persistServerUrl(String serverUrl) {
		storeString(SERVER_URL, serverUrl);
	}
	
	public String getDomainUrl() {
		return getString(DOMAIN_URL, ".example-gaming.example");
	}

	public void persistDomainUrl(String domainUrl) {
		storeString(DOMAIN_URL, domainUrl);
	}
	
	public void storeAccountId(long accountNumber){
		storeLong(ACCOUNT_ID, accountNumber);
	}
	
	/**
	 * Returns 0 when no account id has been stored.
	 */
	public long getAccountId(){
		return getLong(ACCOUNT_ID);
	}

    public String getSessionToken() {
        return getString(PREF_SESSION_TOKEN, null);
    }

    public void storeSessionToken(String sessionToken) {
        storeString(PREF_SESSION_TOKEN, sessionToken);
    }

    public boolean isLoggedIn() {
        return getBoolean(PREF_IS_LOGGED_IN);
    }

    public void storeIsLoggedIn(boolean isLoggedIn) {
        storeBoolean(PREF_IS_LOGGED_IN, isLoggedIn);
    }

    /**
     * Compares the argument with the stored token and saves it when they differ, so a repeat call
     * with the same token returns false. Stored "a" and passed "b" stores "b" and returns true.
     * Passing null when "a" is stored removes the key and returns true. Null with nothing stored
     * returns false.
     */
    public boolean hasSessionTokenChanged(String sessionToken) {
        boolean result = false;
        if (sessionToken != null) {
            if (!sessionToken.equals(getString(PREF_SESSION_TOKEN, null))) {
                storeString(PREF_SESSION_TOKEN, sessionToken);
                result = true;
            }
        } else {
            if (getString(PREF_SESSION_TOKEN, null) != null) {
                storeString(PREF_SESSION_TOKEN, null);
                result = true;
            }
        }
        return result;
    }


	/**
	 * Removes every key in the SSOID file, including the login-option flags and the invalid-login
	 * counter.
	 */
	public void clearAuthOption(){
		SharedPreferences prefs = mContext.getSharedPreferences("SSOID", Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
	}
	

   /**
    * Decrements the stored counter, which starts at 3, and saves the result. From unset the calls
    * return 2, then 1, then 2 again, because a result of 0 or less is replaced by 2.
    */
   public int getInvalidLoginCounter(){
	   SharedPreferences prefs = mContext.getSharedPreferences("SSOID", Context.MODE_PRIVATE);
	   String invalidLoginPref = "INVALID_LOGIN_COUNTER";
	   int invalidCounter = prefs.getInt(invalidLoginPref,3);
	   --invalidCounter;
	   if (invalidCounter <= 0){
		   invalidCounter = 2;
	   }
	   prefs.edit().putInt(invalidLoginPref,invalidCounter).commit();
	   return invalidCounter;
   }
   
   /**
    * Storing 3 makes the next getInvalidLoginCounter call return 2.
    */
   public void resetCounter(){
	   SharedPreferences prefs = mContext.getSharedPreferences("SSOID", Context.MODE_PRIVATE);
	   String invalidLoginPref = "INVALID_LOGIN_COUNTER";
	   prefs.edit().putInt(invalidLoginPref,3).commit();
	   
   }

    public void storeUserState(UserState state){
        String jsonUser = mGson.toJson(state);
        storeString(USER_STATE,jsonUser);
    }
    
    /**
     * Gson returns null for a null string, so this is null when no state has been stored.
     */
    public UserState getUserState(){
        String user = getString(USER_STATE);
        return mGson.fromJson(user, UserState.class);
    }

	public void storeXsellJurisdictions(List<XsellData> xsellJurisdictions) {
		String discoveredJurisdictions = mGson.toJson(xsellJurisdictions, new TypeToken<List<XsellData>>(){}.getType());
		storeString(PREF_KEY_XSELL_JURISDICTIONS, discoveredJurisdictions);
	}

	/**
	 * An absent key parses to null, which becomes an immutable empty list, so callers never
	 * receive null.
	 */
	public List<XsellData> getXsellJurisdictions(){
		List<XsellData> xsells = mGson.fromJson(getString(PREF_KEY_XSELL_JURISDICTIONS),
				new TypeToken<List<XsellData>>(){}.getType());
		if(xsells == null){
			xsells = Collections.emptyList();
		}
		return xsells;
	}

	/**
	 * True only once a non-empty list has been stored.
	 */
	public boolean isXSellFromServer(){
		return !getXsellJurisdictions().isEmpty();
	}

}
