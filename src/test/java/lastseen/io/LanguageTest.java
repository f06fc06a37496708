/*
 * Covers both ways of picking a language and how a saved choice is applied. One is
 * LanguageSelectionActivity's list with its done button. The other is SettingsHelper's
 * ChangeLanguage dialog on MainActivity. The first test checks the stored values and locales after
 * done, and where each launch mode goes next. The second test seeds MyLangPref before MainActivity
 * is built, then picks from the dialog.
 */
package lastseen.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import lastseen.io.language.LanguageSelectionActivity;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @ClassRule
    public static final StandIns standIns = new StandIns();

    @Test
    public void pickAndDoneSavesAndAppliesLanguage() {
        LanguageSelectionActivity activity = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        // Rows are matched by their native name, as the txtName view shows it.
        pick(activity.findViewById(R.id.recLanguage), "Español");
        activity.findViewById(R.id.imgDone).performClick();
        // Done stores the pick in three places. MMKV gets language_selected and the name
        // "Spanish", and MyLangPref gets the code "es". It also switches both the JVM default
        // locale and the application context's configuration.
        assertTrue(MMKV.defaultMMKV().decodeBool("language_selected", false));
        assertEquals("Spanish", MMKV.defaultMMKV().decodeString("language", null));
        assertEquals("es", activity.getSharedPreferences("MyLangPref", Context.MODE_PRIVATE).getString("selected_language", null));
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", App.getContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Without the isFromMain extra, done goes on to MainActivity and then finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Opened from the main screen, done only finishes and starts nothing. That holds even
        // though no row was tapped this time.
        Intent fromMain = new Intent(App.getContext(), LanguageSelectionActivity.class).putExtra("isFromMain", true);
        activity = Robolectric.buildActivity(LanguageSelectionActivity.class, fromMain).setup().get();
        activity.findViewById(R.id.imgDone).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedLocaleIsAttachedAndDialogStoresPick() {
        // commit() writes synchronously, so the code is stored before MainActivity is built and
        // attaches its context.
        App.getContext().getSharedPreferences("MyLangPref", Context.MODE_PRIVATE).edit().putString("selected_language", "es").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("es", main.getResources().getConfiguration().getLocales().get(0).getLanguage());

        SettingsHelper.Instant().ChangeLanguage(main);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The item id comes from the list's adapter. Position 1 dismisses the dialog, stores index
        // 1 in SettingsHelper and switches main's configuration to "ar".
        items.performItemClick(null, 1, items.getItemIdAtPosition(1));
        assertFalse(dialog.isShowing());
        assertEquals(1, SettingsHelper.Instant().getLanguage());
        assertEquals("ar", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // This test has no @After, so it destroys its own activity.
        controller.destroy();
    }

    /**
     * Scans only the RecyclerView's current child views, not the adapter. A language that has no
     * bound row yet fails with "is not listed".
     */
    private static void pick(RecyclerView languages, String nativeName) {
        for (int i = 0; i < languages.getChildCount(); i++) {
            View row = languages.getChildAt(i);
            // contentEquals compares the String with the CharSequence that getText() returns.
            if (nativeName.contentEquals(((TextView) row.findViewById(R.id.txtName)).getText())) {
                row.performClick();
                return;
            }
        }
        fail(nativeName + " is not listed");
    }
}
