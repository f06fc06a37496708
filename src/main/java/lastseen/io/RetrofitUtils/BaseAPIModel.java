/*
 * Builds the backend addresses and parameters for adding a number, listing a device's numbers and
 * fetching one number's reports. Each call runs through HttpUtils on the calling thread, so
 * callers must invoke these methods off the main thread.
 */
package lastseen.io.RetrofitUtils;

/**
 * The app's backend calls. The base address is the system property lastseen.backend.url, read at
 * each call.
 */
public class BaseAPIModel {

    public static String baseUrl() {
        // Falls back to the built-in address when the property is not set.
        return System.getProperty("lastseen.backend.url", "https://api.lastseen.example");
    }

    public static void AddNumber(HttpUtils.HttpCallback callback, String deviceId, String token, String phone, String timeZone) {
        HttpUtils.post(baseUrl() + "/numbers/add",
                HttpUtils.form("device_id", deviceId, "token", token, "phone", phone, "timezone", timeZone), callback);
    }

    public static void GetNumbers(HttpUtils.HttpCallback callback, String deviceId) {
        // GET calls put their parameters in the query string, encoded by form; AddNumber sends
        // them as a POST body instead.
        HttpUtils.get(baseUrl() + "/numbers?" + HttpUtils.form("device_id", deviceId), callback);
    }

    public static void GetReports(HttpUtils.HttpCallback callback, String phone) {
        HttpUtils.get(baseUrl() + "/reports?" + HttpUtils.form("phone", phone), callback);
    }
}
