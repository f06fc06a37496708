/*
 * Screen that lists the supported languages, tracks a single highlighted row in the adapter and,
 * when the done button is tapped, stores the chosen language and applies it. Item taps only move
 * the highlight; the done button alone persists anything. The language code goes to the same
 * preferences file and key that LangSupportBaseActivity reads, so activities created afterwards
 * start in the chosen language. The display name and a selected flag go to MMKV.
 */
package lastseen.io.language;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import lastseen.io.AdRxBus;
import lastseen.io.MainActivity;
import lastseen.io.R;

public class LanguageSelectionActivity extends AppCompatActivity implements OnItemClickListener, View.OnClickListener {

    private RecyclerView recLanguage;
    private ImageView imgDone;

    private Context mContext;

    private LanguageAdapter languageAdapter;

    private List<Lang> listOfLanguages = new ArrayList<>();


    /**
     * Set by the caller through the "isFromMain" extra; it decides whether finishing should also
     * launch MainActivity.
     */
    private boolean isFromMain = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);

        if (getIntent().getExtras() != null) {
            isFromMain = getIntent().getBooleanExtra("isFromMain", false);
        }

        AdRxBus.sendEvent(AdRxBus.AD_STATUS.SHOW_ACTION);

        mContext = this;
        recLanguage = findViewById(R.id.recLanguage);
        imgDone = findViewById(R.id.imgDone);
        imgDone.setOnClickListener(this);

        listOfLanguages.clear();
        // The reference is replaced by the unmodifiable list from Languages, so the earlier clear
        // only empties the initial list, and this list must not be modified later.
        listOfLanguages = Languages.getLanguages();

        recLanguage.setLayoutManager(new GridLayoutManager(mContext, 1));

        languageAdapter = new LanguageAdapter(mContext, listOfLanguages);
        recLanguage.setAdapter(languageAdapter);

        // Starts with the first entry highlighted; that entry follows the map's iteration order in
        // Languages, not a fixed language.
        languageAdapter.selectedIndex = 0;
        languageAdapter.setOnItemClickListener(this);
    }

    /**
     * Change Locale as per selection
     */
    void changeLocale(String language) {
        LocaleUtils.changeLang(getApplicationContext(), language);

        // Same file name and key as LangSupportBaseActivity reads in attachBaseContext, so they
        // must stay in sync for the choice to take effect.
        SharedPreferences preferences = getSharedPreferences("MyLangPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("selected_language", language);
        editor.putBoolean("language_selected_first_time", true);
        editor.apply();

        // When opened from the main screen, finishing returns to it; otherwise, as on first
        // launch, MainActivity is started before this screen closes.
        if (!isFromMain) {
            Intent intent = new Intent(LanguageSelectionActivity.this, MainActivity.class);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void onRecItemClick(View itemView, int position) {
        int id = itemView.getId();
        switch (id) {
            // Only taps on a row's main layout count; the whole list is redrawn so the old
            // highlight clears and the new one shows.
            case R.id.mainLayout:
                if (languageAdapter != null) {
                    languageAdapter.selectedIndex = position;
                    languageAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.imgDone:
                // Guards get(selectedIndex) below, which would throw on an empty list.
                if (listOfLanguages.size() > 0) {
                    AdRxBus.sendEvent(AdRxBus.AD_STATUS.SHOW_ACTION);
                    MMKV.defaultMMKV().encode("language_selected", true);
                    MMKV.defaultMMKV().encode("language", listOfLanguages.get(languageAdapter.selectedIndex).getName());
                    changeLocale(listOfLanguages.get(languageAdapter.selectedIndex).getCode());
                }
                break;
        }
    }
}
