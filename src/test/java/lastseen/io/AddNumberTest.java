/*
 * Drives AddActivity under Robolectric. Each test types a number, clicks the add button and checks
 * three things: the toast text, whether the activity finishes, and what the backend holds.
 * StandIns is a plain @Rule here, so every test gets its own backend. That backend starts on
 * loopback before the test and closes after it. As a result, the duplicate check in the first test
 * sees only that test's earlier add. waitFor joins the app's background request to the main
 * looper, where the toast and finish are posted.
 */
package lastseen.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.blankj.utilcode.util.DeviceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AddNumberTest {
    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Polls up to 500 times, sleeping 10 ms and then draining the main looper each time, which
     * gives about five seconds. The final assert fails the test if done is still false at that
     * point.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Sleeping alone would not run the callbacks that other threads post to the main
            // thread. Idling runs them, so effects such as the toast or finish() become visible.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns right after the click, so any work the click started off the main thread may still
     * be running.
     */
    private AddActivity add(String number) {
        AddActivity activity = Robolectric.buildActivity(AddActivity.class).setup().get();
        activity.number_phone.setText(number);
        activity.add_btn.performClick();
        return activity;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addsNumberThenRefusesItAgain() throws Exception {
        AddActivity activity = add("+15550001");
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.added_successfully), toast());
        // A successful add leaves the input field empty.
        assertEquals("", activity.number_phone.getText().toString());
        // The backend keys numbers by this device id, and the number is stored exactly once.
        assertEquals(Collections.singletonList("+15550001"), standIns.backend.numbers(DeviceUtils.getUniqueDeviceId()));

        AddActivity again = add("+15550001");
        // The same number sent again brings the duplicated toast, and the activity stays open
        // instead of finishing.
        waitFor(() -> again.getString(R.string.number_is_duplicated).equals(toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void emptyFieldAndOfflineSendNothing() {
        AddActivity activity = add("");
        // Asserted with no wait, so the empty-input toast is shown during the click itself.
        assertEquals("Empty", toast());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network on the ConnectivityManager shadow, the next add shows the offline
        // toast. The backend then stays empty, so nothing was sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        add("+15550002");
        assertEquals(activity.getString(R.string.offline), toast());
        assertTrue(standIns.backend.numbers(DeviceUtils.getUniqueDeviceId()).isEmpty());
    }

    @Test
    public void nonJsonAnswerAndNoServerAreErrors() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers every path with status 200
        // and the 2-byte body "OK", which is not JSON.
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("OK".getBytes());
            ex.close();
        });
        plain.start();
        // Moves lastseen.backend.url away from the StandIns backend, so this add reaches the plain
        // server instead.
        System.setProperty("lastseen.backend.url", "http://127.0.0.1:" + plain.getAddress().getPort());
        AddActivity activity = add("+15550003");
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.error_message), toast());
        // After stop(0) nothing listens on that port, so the second add fails to connect and must
        // also end with the error toast.
        plain.stop(0);

        // Clears the earlier toast, so the last assert cannot pass on the first request's error
        // message.
        ShadowToast.reset();
        AddActivity noServer = add("+15550003");
        waitFor(noServer::isFinishing);
        assertEquals(activity.getString(R.string.error_message), toast());
    }
}
