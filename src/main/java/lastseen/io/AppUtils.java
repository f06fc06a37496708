package lastseen.io;

import com.blankj.utilcode.util.DeviceUtils;

public class AppUtils {

    /**
     * The id the app sends for the user: this device's id, the same one it adds numbers under.
     */
    public static String getUserID() {
        return DeviceUtils.getUniqueDeviceId();
    }
}
