package domain.forceUpdate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/***
 * Class to handle the shared preference values for handling app updates
 */
public class Update {
    private static final String TIMED_UPDATE = "timed_update_pref";
    private static final String TIME = "time";
    private static final int NUM_OF_DAYS = 7;
    private SharedPreferences mPreferences;

    public Update(Context appContext) {
        mPreferences = appContext.getSharedPreferences(TIMED_UPDATE, Context.MODE_PRIVATE);
    }

    /**
     * Stores an expiry instant seven days from now in epoch millis; saved at noon on day 1, it
     * expires at noon on day 8. apply() writes asynchronously.
     */
    public void saveTimer() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, NUM_OF_DAYS);
        long expirationTime = calendar.getTimeInMillis();
        mPreferences.edit().putLong(TIME, expirationTime).apply();
    }

    /**
     * This method checks if the current date has exceeded NUM_OF_DAYS after we saved the timer
     *
     * @return a boolean
     */
    public boolean didExpireTimer() {
        // A missing value reads as -1, so a timer that was never saved counts as expired.
        long time = mPreferences.getLong(TIME, -1);
        /* time will be equal to -1 if we don't find the timer in shared preferences.
           We should always have value saved here */
        return time <= Calendar.getInstance().getTimeInMillis() || time == -1;
    }
}
