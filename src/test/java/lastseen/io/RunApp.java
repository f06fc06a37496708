/*
 * A single test seeds the ad server with a survey and the backend with two numbers. It then
 * advances the main looper by one second, so the splash records its next intent. Robolectric
 * starts no activity by itself, so MainActivity is built from that intent. After waiting up to
 * five seconds for the numbers list to fill, the test prints the screen's texts.
 */
package lastseen.io;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.StandIns;

/**
 * The README's run command (not part of the test suite): starts the stand-in servers on loopback,
 * launches SplashActivity as the launcher would, lets it hand over to MainActivity and prints the
 * texts that the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @ClassRule
    public static final StandIns standIns = new StandIns();

    @Test
    public void run() throws Exception {
        standIns.ads.survey("YOUR_TELTELIN_PLACEMENT_ID", 50, "coins", 120);
        standIns.backend.addNumber(AppUtils.getUserID(), "+15550100");
        standIns.backend.addNumber(AppUtils.getUserID(), "+15550199");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second is the splash delay that StartTest brackets.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewGroup list = main.findViewById(R.id.numbers_list);
        // Waits up to 100 rounds of 50 ms for the first list row, draining the main looper each
        // round.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        print(main.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first in child order. A view whose isShown() is false is skipped
     * along with its whole subtree. Every TextView subclass with text is printed, Buttons
     * included.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
