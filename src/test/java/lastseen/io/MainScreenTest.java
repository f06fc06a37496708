/*
 * Exercises MainActivity's controls, and each assert on a click reads the intent that the click
 * started. A tapped number opens ReportActivity, and the other buttons open AddActivity,
 * OffersActivity and LanguageSelectionActivity. The change-language button shows a dialog, and the
 * watch-ad button ends with the unfinished-reward toast. The second test rebuilds the activity to
 * show that the two settings switches keep their state. StandIns is a class rule, so both tests
 * share one backend. @After destroys only the controller that the field holds last.
 */
package lastseen.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.DeviceUtils;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lastseen.io.language.LanguageSelectionActivity;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @ClassRule
    public static final StandIns standIns = new StandIns();
    private ActivityController<MainActivity> controller;

    @After
    public void destroy() {
        controller.destroy(); // ends its AdRxBus subscription
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        // Added under the device id before the activity is built, so its first load lists the
        // number.
        standIns.backend.addNumber(DeviceUtils.getUniqueDeviceId(), "+15550001");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowActivity shadow = shadowOf(main);

        RecyclerView numbers = main.findViewById(R.id.numbers_list);
        // Waits up to 500 rounds of a 10 ms sleep plus 20 ms of main-looper time. Advancing the
        // clock also runs delayed posts, which idle() alone would leave queued.
        for (int i = 0; i < 500 && numbers.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        numbers.getChildAt(0).performClick();
        // getNextStartedActivity() takes intents in order, so each one is read right after the
        // click that started it.
        Intent report = shadow.getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("+15550001", report.getStringExtra("user_number"));

        main.findViewById(R.id.add_number_btn).performClick();
        assertEquals(AddActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.offers_btn).performClick();
        assertEquals(OffersActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.language_btn).performClick();
        Intent language = shadow.getNextStartedActivity();
        assertEquals(LanguageSelectionActivity.class.getName(), language.getComponent().getClassName());
        // The language screen gets isFromMain=true. LanguageTest shows that its done button then
        // only finishes.
        assertTrue(language.getBooleanExtra("isFromMain", false));

        main.findViewById(R.id.change_language_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // No Teltelin ad is loaded: the rewarded ad falls back to Unity's, whose unpaid end is told.
        main.findViewById(R.id.watch_ad_btn).performClick();
        // Runs the posted callbacks that end in the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.rewarded_uncompleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSwitchesPersist() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((CompoundButton) controller.get().findViewById(R.id.reports_switch)).performClick();
        // Destroying and rebuilding means the next checks see only the switch state that
        // MainActivity restores on creation.
        controller.destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        CompoundButton reports = controller.get().findViewById(R.id.reports_switch);
        CompoundButton notification = controller.get().findViewById(R.id.notification_switch);
        // After one click and a rebuild, reports reads checked and the untouched notification
        // switch reads unchecked.
        assertTrue(reports.isChecked());
        assertFalse(notification.isChecked());

        // Clicking both switches flips them, and the third build reads reports off and
        // notification on.
        reports.performClick();
        notification.performClick();
        controller.destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(((CompoundButton) controller.get().findViewById(R.id.reports_switch)).isChecked());
        assertTrue(((CompoundButton) controller.get().findViewById(R.id.notification_switch)).isChecked());
    }
}
