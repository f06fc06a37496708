/*
 * Base activity that, before resources load, reads the saved language code from the private
 * "MyLangPref" preferences and attaches a context switched to that language, falling back to
 * English when nothing is stored.
 */
package lastseen.io.language;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

public class LangSupportBaseActivity extends AppCompatActivity {

    @Override

    protected void attachBaseContext(Context newBase) {
        final String lpref = "MyLangPref";
        final String langKey = "selected_language";

        SharedPreferences pref = newBase.getSharedPreferences(lpref, Context.MODE_PRIVATE);
        String lang = "en";
        if (pref != null) {
            lang = pref.getString(langKey, "en");
        }
        super.attachBaseContext(LocaleUtils.changeLang(newBase, lang));
    }


}
