/*
 * Checks how MainActivity's AdManager answers a SHOW_ACTION event on AdRxBus. IronSource's
 * interstitial comes first, then Unity's once IronSource has none loaded, and no ad at all once a
 * Teltelin reward has started an ad-free period. StandIns is a class rule, so its servers run for
 * the whole class. @After destroys the activity and stores an ad watch date of 0.
 */
package lastseen.io;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.teltelin.listener.TeltelinReward;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @ClassRule
    public static final StandIns standIns = new StandIns();
    private ActivityController<MainActivity> controller;

    @After
    public void destroy() {
        controller.destroy();
        // Resets the ad watch date that the reward in the test changed.
        SharedPreferencesHelper.INSTANT(App.getContext()).saveAdWatchDate(0);
    }

    @Test
    public void showActionShowsInterstitialUntilTeltelinRewardStartsAdFreePeriod() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(IronSource.isInterstitialReady());
        showAction();
        assertFalse(IronSource.isInterstitialReady()); // IronSource's interstitial was shown
        ShadowLog.clear();
        showAction();
        assertTrue(unityShowStarted()); // then Unity's, as IronSource has none loaded

        AdManager adManager = new AdManager(main); // initialises the networks again: IronSource ready
        adManager.onRewardReceived(new TeltelinReward() {
            public int getPoints() { return 1; }
            public String getCurrency() { return "coins"; }
            public String getPlacementId() { return "YOUR_TELTELIN_PLACEMENT_ID"; }
        });
        // After the reward, the saved ad watch period reads as not expired.
        assertFalse(SharedPreferencesHelper.INSTANT(main).isAdWatchExpired());
        ShadowLog.clear();
        showAction();
        // IronSource's interstitial is still ready and no Unity show was logged, so this
        // SHOW_ACTION displayed nothing.
        assertTrue(IronSource.isInterstitialReady());
        assertFalse(unityShowStarted());
    }

    /**
     * Idling the main looper lets the AdRxBus subscriber run before the caller asserts anything.
     */
    private static void showAction() {
        AdRxBus.sendEvent(AdRxBus.AD_STATUS.SHOW_ACTION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A Unity show is detected only through its AdManagerLogs log line. The ShadowLog.clear()
     * calls before each showAction limit the check to that one action.
     */
    private static boolean unityShowStarted() {
        return ShadowLog.getLogsForTag("AdManagerLogs").stream().anyMatch(l -> l.msg.startsWith("onUnityAdsShowStart"));
    }
}
