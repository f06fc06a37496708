/*
 * Lazily created singleton around a Mixpanel instance. INSTANT builds it with the first context it
 * receives and returns that same object afterwards, ignoring later contexts. The track methods
 * wrap their arguments in a JSON object and send a named event, while trackEasyTaskListSize
 * registers super properties instead of sending an event.
 */
package lastseen.io;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAnalytics {
    private static final String TAG = "RecorderAnalyticsLog";
    private static AppAnalytics recorderAnalytics;
    private MixpanelAPI mp;

    public static AppAnalytics INSTANT(Context context) {
        if (recorderAnalytics == null) {
            recorderAnalytics = new AppAnalytics(context);
        }
        return recorderAnalytics;
    }

    /**
     * The constructor is public, so calling new AppAnalytics directly produces an object separate
     * from the one INSTANT returns.
     */
    public AppAnalytics(Context context) {
        init(context);
    }

    public void trackUserRequestResponseEvent(String response) {
        JSONObject messageProps = new JSONObject();
        try {
            // On a JSONException the event is still sent, with whatever properties were put before
            // the failure.
            messageProps.put("Response", response);

        } catch (JSONException e) {

        }
        mp.track("User Request Response", messageProps);
    }

    public void init(Context context) {
        mp = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN", true);
    }

    public void trackAdStatusEvent(String status) {
        JSONObject props = new JSONObject();
        try {
            props.put("status", status);
        } catch (JSONException e) {
            LUtils.INSTANT().d(TAG, e.getMessage());
        }
        mp.track("in-app-ads", props);
    }

    public void trackEasyTaskListSize(int size, String message) {
        JSONObject superProperties = new JSONObject();
        try {
            superProperties.put("EasyTask List Size", size);
            superProperties.put("Message", message);
        } catch (JSONException e) {
            LUtils.INSTANT().d(TAG, e.getMessage());
        }

        // Super properties are attached to subsequent events from this Mixpanel instance, so the
        // last size and message stay on every later event until they are registered again.
        mp.registerSuperProperties(superProperties);
    }


}
