/*
 * Fetches the offer list for a user with one asynchronous OkHttp POST and reports the outcome
 * through an OfferFeedCallBack. The URL comes from the system property lastseen.offers.url, or a
 * built-in default, with query parameters for the user id, the stored user agent and the app
 * package. The same user agent also goes in the User-Agent header. On a 200 response the body is
 * parsed with org.json and the array at data.offers is passed to success. Network errors, a null
 * body and malformed JSON go to failed. Callbacks run on OkHttp's background thread, so callers
 * must move UI work to the main thread.
 */
package lastseen.io;

import com.blankj.utilcode.util.SPUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtils {

    // Debug
    private static String TAG = "RequestUtilsLogs";

    // Get offer data from server
    public static void getOfferData(String UID, OfferFeedCallBack callBack) {

        // Read from SPUtils storage under the key user_agent. When nothing is stored, it falls
        // back to an empty default.
        String user_agent = SPUtils.getInstance().getString("user_agent", "");

        // A new client is built for each call, so calls share no connection pool or dispatcher.
        OkHttpClient client = new OkHttpClient();

        // Create request body
        FormBody requestBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(System.getProperty("lastseen.offers.url", "https://offers.example/api/offers3") + "?aff_sub5=" + UID + "&ua=" + user_agent + "&package=" + com.blankj.utilcode.util.AppUtils.getAppPackageName())
                .header("User-Agent", user_agent)
                .post(requestBody)
                .build();

        TAG = TAG + "GetOfferData";
        // enqueue returns at once. The outcome reaches the callback later from OkHttp's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LUtils.INSTANT().d(TAG, "Error: " + e.getMessage());
                AppAnalytics.INSTANT(App.getContext()).trackUserRequestResponseEvent("Failed : " + e.getMessage());
                callBack.failed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                LUtils.INSTANT().d(TAG, "Response : " + response.toString());
                int status_code = response.code();

                // Every response is tracked with its message and code, whatever the status, before
                // the code is checked.
                AppAnalytics.INSTANT(App.getContext()).trackUserRequestResponseEvent("message : " + response.message() + "code : "+ response.code());
                LUtils.INSTANT().d(TAG, "code : " + status_code);
                // Only 200 counts as success. Other codes, including other 2xx codes such as 204,
                // take the else branch.
                if (status_code == 200) {
                    if (response.body() != null) {
                        String responseBody;
                        try {
                            // string() reads the whole body once and the stream cannot be read
                            // again, so the text is kept in responseBody.
                            responseBody = response.body().string();
                        } catch (IOException e) {
                            callBack.failed(e.getMessage());
                            return;
                        }
                        try {
                            LUtils.INSTANT().d(TAG, "respond :" + responseBody);
                            JSONObject OuterJson = new JSONObject(responseBody);
                            // Expects an object whose data object holds an offers array. A missing
                            // key or a wrong type throws JSONException, which is reported through
                            // failed.
                            JSONObject nestedJson = OuterJson.getJSONObject("data");
                            JSONArray array = nestedJson.getJSONArray("offers");
                            LUtils.INSTANT().d(TAG, "message : " + array.toString());
                            callBack.success(array);
                        } catch (JSONException e) {
                            LUtils.INSTANT().d(TAG, "Error: " + e.getMessage());
                            callBack.failed(e.getMessage());
                        }
                    } else {
                        LUtils.INSTANT().d(TAG, "Body message was null");
                        callBack.failed("Body message was null");
                    }
                } else {
                    LUtils.INSTANT().d(TAG, "Error:: " + response.code());
                    LUtils.INSTANT().d(TAG, "Message:: " + response.body().string());
                    callBack.failed(response.message());
                }
            }
        });
    }
}
