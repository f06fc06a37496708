/*
 * Each public method starts a new Thread that makes a blocking BaseAPIModel call with a ListReply.
 * ListReply requires HTTP 200, takes the array stored under its key in the JSON object, and
 * converts it with Gson into a List of the item type. It then posts the outcome to the handler, so
 * the result reaches whichever looper the caller's Handler is bound to.
 */
package lastseen.io.Utils;

import android.os.Handler;

import com.blankj.utilcode.util.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

import lastseen.io.ReportModel;
import lastseen.io.RetrofitUtils.BaseAPIModel;
import lastseen.io.RetrofitUtils.HttpUtils;

/**
 * Loads lists from the backend on a thread of its own and answers on the given handler: what 0
 * with the List, 1 when it is empty, 2 on failure.
 */
public class DataHelper {

    public void getReports(String number, Handler handler) {
        new Thread(() -> BaseAPIModel.GetReports(new ListReply(handler, "reports", ReportModel.class), number)).start();
    }

    /**
     * The numbers this device tracks, as a List of String.
     */
    public void getNumbers(Handler handler) {
        new Thread(() -> BaseAPIModel.GetNumbers(new ListReply(handler, "numbers", String.class), DeviceUtils.getUniqueDeviceId())).start();
    }

    private static class ListReply implements HttpUtils.HttpCallback {
        private final Handler handler;
        private final String key;
        private final Type listType;

        ListReply(Handler handler, String key, Class<?> itemType) {
            this.handler = handler;
            this.key = key;
            // A parameterized List type lets Gson build, for example, a List of ReportModel rather
            // than a list of generic maps.
            this.listType = TypeToken.getParameterized(List.class, itemType).getType();
        }

        @Override
        public void onSending() {
        }

        @Override
        public int getResult(String result, int code) {
            List<?> list;
            try {
                // A non-200 code, invalid JSON and a missing key all end in onError, so the
                // handler receives what 2 with the exception text as obj.
                if (code != 200) throw new IllegalStateException("code " + code);
                list = new Gson().fromJson(new JSONObject(result).getJSONArray(key).toString(), listType);
            } catch (Exception e) {
                onError(String.valueOf(e));
                return 2;
            }
            // The list travels as msg.obj. An empty list is sent too, but with what 1.
            handler.obtainMessage(list.isEmpty() ? 1 : 0, list).sendToTarget();
            return list.isEmpty() ? 1 : 0;
        }

        @Override
        public void onError(String error) {
            handler.obtainMessage(2, error).sendToTarget();
        }
    }
}
