/*
 * Checks ReportActivity for the number passed as the user_number extra. The backend's reports for
 * that number appear as rows with offline, online and spent times. Reports for other numbers only
 * lead to the empty view. A failed load shows a retry button, and after retrying the reports load
 * again. StandIns is a plain @Rule, so each test starts with a fresh backend.
 */
package lastseen.io;

import static lastseen.io.AddNumberTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lastseen.io.RetrofitUtils.AppUtils;
import standin.BackendServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    @Rule
    public final StandIns standIns = new StandIns();

    private ReportActivity open(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("user_number", number);
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRowsOfANumbersReports() throws Exception {
        // Offline at 1_700_000_000_000 ms and online 3_723_000 ms later. 3_723 s is 1 h, 2 min and
        // 3 s, so the spent time reads "1:02:03".
        standIns.backend.addReport("+15550001", 1_700_000_000_000L, 1_700_000_000_000L + 3_723_000L);
        ReportActivity activity = open("+15550001");
        waitFor(() -> activity.recyclerView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.loading_data.getVisibility());
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 1000, 1000);
        View row = activity.recyclerView.getChildAt(0);
        // The expected times come from the app's own stamp2String, so the assert holds whatever
        // the time zone or date format.
        assertEquals(AppUtils.INSTANT().stamp2String(1_700_000_000_000L), text(row, R.id.offline_time));
        assertEquals(AppUtils.INSTANT().stamp2String(1_700_003_723_000L), text(row, R.id.online_time));
        assertEquals("1:02:03", text(row, R.id.spent_time));
        // The toolbar shows the number followed by " reports".
        assertEquals("+15550001 reports", activity.text_view_toolbar.getText().toString());
    }

    @Test
    public void noReportsShowsTheEmptyView() throws Exception {
        // The backend's only report is for another number.
        standIns.backend.addReport("+15550002", 1L, 2L);
        ReportActivity activity = open("+15550001");
        waitFor(() -> activity.empty_view.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
    }

    @Test
    public void failureShowsRetryWhichLoadsAgain() throws Exception {
        standIns.backend.addReport("+15550001", 1_000L, 61_000L);
        // Starting and closing a server gives a backend URL where nothing listens, so the first
        // load fails.
        BackendServer down = BackendServer.start();
        System.setProperty("lastseen.backend.url", down.url());
        down.close();
        ReportActivity activity = open("+15550001");
        waitFor(() -> activity.failed_to_load.getVisibility() == View.VISIBLE);

        // Points lastseen.backend.url back at the running backend, as StandIns does before each
        // test.
        standIns.backend.pointAppAtMe();
        activity.findViewById(R.id.re_try_btn).performClick();
        // Checked with no wait: the click shows the loading view at once, before the request ends.
        assertEquals(View.VISIBLE, activity.loading_data.getVisibility());
        waitFor(() -> activity.recyclerView.getVisibility() == View.VISIBLE);
        // The one report stored for this number.
        assertEquals(1, activity.adapter.getItemCount());
    }
}
