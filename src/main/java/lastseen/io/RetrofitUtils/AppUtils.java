package lastseen.io.RetrofitUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers for the backend and the report rows; stamps are milliseconds since the epoch.
 */
public class AppUtils {
    private static AppUtils appUtils;

    public static AppUtils INSTANT() {
        if (appUtils == null) {
            appUtils = new AppUtils();
        }
        return appUtils;
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public String stamp2String(long stamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(stamp));
    }

    /**
     * The time spent offline, from going offline to coming back online, as h:mm:ss.
     */
    public String getSpent(long online, long offline) {
        long seconds = (online - offline) / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
