/*
 * One shared logger instance. Its d method writes a debug line, and a null message is logged as
 * the text "null".
 */
package lastseen.io;

import android.util.Log;

/**
 * Debug logger.
 */
public class LUtils {
    private static final LUtils lUtils = new LUtils();

    public static LUtils INSTANT() {
        return lUtils;
    }

    public void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
