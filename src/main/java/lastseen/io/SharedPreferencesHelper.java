package lastseen.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last ad watch time in a private preferences file.
 */
public class SharedPreferencesHelper {

    private static final String PREF_FILE_NAME = "app_preferences";
    private static final String KEY_AD_WATCH_DATE = "ad_watch_date";

    private SharedPreferences preferences;
    private static SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Holds the first context it is given; pass an application context so no activity is held.
     */
    public static SharedPreferencesHelper INSTANT(Context context) {
        if ((sharedPreferencesHelper == null)){
            sharedPreferencesHelper = new SharedPreferencesHelper(context);
        }
        return sharedPreferencesHelper;
    }
    public SharedPreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    // Save the ad watch date
    public void saveAdWatchDate(long date) {
        // apply() writes asynchronously; the in-memory value updates at once.
        preferences.edit().putLong(KEY_AD_WATCH_DATE, date).apply();
    }

    // Get the saved ad watch date
    public long getAdWatchDate() {
        // 0 when never saved, which always counts as expired.
        return preferences.getLong(KEY_AD_WATCH_DATE, 0);
    }

    // Check if it's been more than 48 hours since the last ad view
    public boolean isAdWatchExpired() {
        long currentTime = System.currentTimeMillis();
        long lastWatchDate = getAdWatchDate();
        long timeDifference = currentTime - lastWatchDate;
        long hoursInMillis = 1000 * 60 * 60;  // 1 hour in milliseconds
        // Integer division rounds down: 48h 59m gives 48, not expired; expiry needs 49 full hours.
        long hoursPassed = timeDifference / hoursInMillis;

        // Check if 48 hours have passed
        return hoursPassed > 48;
    }
}
