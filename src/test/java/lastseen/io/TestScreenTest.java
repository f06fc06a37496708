/*
 * Checks that SectionPagerAdapterRoot pages the fragments it is given, in order. The adapter sits
 * in a ViewPager2 inside TestActivity's content view and reports two items. The first fragment is
 * added once the looper idles, and the second is added after switching to page 1.
 */
package lastseen.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {
    @Test
    public void testActivityPagesTheFragmentsItIsGiven() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        Fragment first = new Fragment(), second = new Fragment();
        // The pager is then added to the activity's content view, so it is attached and laid out,
        // which the pager needs before it adds any fragment.
        ViewPager2 pager = new ViewPager2(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(pager);
        pager.setAdapter(new SectionPagerAdapterRoot(activity.getSupportFragmentManager(), activity.getLifecycle(), first, second));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getAdapter().getItemCount());
        assertTrue(first.isAdded());

        // false skips the smooth scroll, and the idle that follows lets the fragment transaction
        // run.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isAdded());
    }
}
