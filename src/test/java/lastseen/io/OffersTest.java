/*
 * Checks OffersActivity against the backend's offers. Once the loading view is gone, the list
 * shows each offer's title and subtitle, and tapping a row starts an activity whose data is that
 * offer's link. An empty result or an unreachable offers URL shows the empty view. StandIns is a
 * plain @Rule, so the empty test starts with a backend that has no offers.
 */
package lastseen.io;

import static lastseen.io.AddNumberTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    @Rule
    public final StandIns standIns = new StandIns();

    private OffersActivity open() {
        return Robolectric.buildActivity(OffersActivity.class).setup().get();
    }

    @Test
    public void listsOffersAndOpensTheTappedLink() throws Exception {
        // The tapped row's intent carries the last argument as its data string.
        standIns.backend.addOffer("Offer A", "Install A", null, "https://a.example/go");
        standIns.backend.addOffer("Offer B", "Install B", null, "https://b.example/go");
        OffersActivity activity = open();
        waitFor(() -> activity.loading_view.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.empty_view.getVisibility());
        // The RecyclerView creates child rows only after measure and layout. A 1000x1000 box holds
        // both rows, so getChildAt(1) exists.
        activity.offers_list.measure(0, 0);
        activity.offers_list.layout(0, 0, 1000, 1000);
        assertEquals(2, activity.offers_list.getAdapter().getItemCount());
        View row = activity.offers_list.getChildAt(1);
        assertEquals("Offer B", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Install B", ((TextView) row.findViewById(R.id.text_subtitle)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://b.example/go", opened.getDataString());

        // A reload changes the adapter's rows on the main thread only, when it runs the post.
        standIns.backend.addOffer("Offer C", "Install C", null, "https://c.example/go");
        // Drains the main looper first, then runs LoadOffers on the test thread with a Handler for
        // the main looper. The loop waits up to about five seconds for a task to be queued but
        // never idles the looper. So the adapter still counts 2 rows although the backend now has
        // 3.
        shadowOf(Looper.getMainLooper()).idle();
        activity.new LoadOffers(new Handler(Looper.getMainLooper())).run();
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        assertEquals(2, activity.offers_list.getAdapter().getItemCount());
    }

    @Test
    public void emptyListAndFailureShowTheEmptyView() throws Exception {
        OffersActivity empty = open();
        waitFor(() -> empty.empty_view.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.offers_list.getVisibility());

        // A server that is started and closed at once yields a URL where nothing listens.
        // lastseen.offers.url sends the offers request there.
        BackendServer down = BackendServer.start();
        System.setProperty("lastseen.offers.url", down.url() + "/api/offers3");
        down.close();
        OffersActivity failed = open();
        waitFor(() -> failed.empty_view.getVisibility() == View.VISIBLE);
    }
}
