/*
 * get and post both go through request, which opens an HttpURLConnection and writes an optional
 * URL-encoded form body. It then reads the body of a success or error response as UTF-8 text and
 * only after that calls back. form builds both query strings and POST bodies.
 */
package lastseen.io.RetrofitUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP requests to the app's backend. A request runs on the calling thread and answers
 * through its HttpCallback: onSending first, then getResult with the body and code, or onError
 * when there is no answer at all.
 */
public class HttpUtils {

    public interface HttpCallback {
        void onSending();

        int getResult(String result, int code);

        void onError(String error);
    }

    public static void get(String url, HttpCallback callback) {
        request("GET", url, null, callback);
    }

    public static void post(String url, String form, HttpCallback callback) {
        request("POST", url, form, callback);
    }

    /**
     * URL-encodes key/value pairs as a query or form body: form("a", "1", "b", "2") is "a=1&b=2".
     */
    public static String form(String... keyValues) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs are read two at a time, so a trailing key without a value is dropped: three
            // arguments give one pair. A null value is encoded as the text "null".
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
            }
        } catch (IOException ignored) {
            // UTF-8 is always there
        }
        return sb.toString();
    }

    private static void request(String method, String url, String form, HttpCallback callback) {
        // onSending fires before any network work, so it is called even when the connection then
        // fails.
        callback.onSending();
        HttpURLConnection connection = null;
        String body;
        int code;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Connecting and reading each give up after 15 seconds. A timeout surfaces as an
            // IOException and ends in onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            // Responses with code 400 or above carry their body on the error stream. That stream
            // may be null, and read turns null into an empty string, so getResult still receives
            // the code.
            body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException e) {
            callback.onError(String.valueOf(e));
            return;
        } finally {
            // The connection is released on every path, including the early return after onError.
            if (connection != null) connection.disconnect();
        }
        // getResult runs after disconnect and outside the try, so an exception thrown by the
        // callback is not turned into onError. Its return value is ignored here.
        callback.getResult(body, code);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
