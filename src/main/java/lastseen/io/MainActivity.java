/*
 * Runs the home screen: a list of numbers loaded from the backend, buttons that open the add,
 * offers and language screens, two settings switches, and ad handling. onCreate creates AdManager
 * and subscribes to AdRxBus before wiring the views. onResume fetches the list again through
 * DataHelper, whose answer arrives on a Handler bound to the main looper. onDestroy disposes the
 * subscription so the bus no longer calls into the finished activity.
 */
package lastseen.io;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.disposables.Disposable;
import lastseen.io.Utils.DataHelper;
import lastseen.io.language.LangSupportBaseActivity;
import lastseen.io.language.LanguageSelectionActivity;

/**
 * Main screen: the tracked numbers, the ways to the other screens and settings, and the ads.
 */
public class MainActivity extends LangSupportBaseActivity {
    private AdManager adManager;
    private Disposable adEvents;
    private NumbersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adManager = new AdManager(this);
        // Each bus status maps to one action. SHOW_ACTION shows an interstitial through adManager,
        // and each of the three rewarded outcomes shows its own short toast. Any other status is
        // ignored. The lambda holds this activity, which is why onDestroy must dispose the
        // subscription.
        adEvents = AdRxBus.getAdEvent().subscribe(status -> {
            switch (status) {
                case SHOW_ACTION:
                    adManager.showInterstitialAd(this);
                    break;
                case REWARDED_COMPLETED:
                    Toast.makeText(this, R.string.rewarded_completed, Toast.LENGTH_SHORT).show();
                    break;
                case REWARDED_UNCOMPLETED:
                    Toast.makeText(this, R.string.rewarded_uncompleted, Toast.LENGTH_SHORT).show();
                    break;
                case REWARDED_UNAVAILABLE:
                    Toast.makeText(this, R.string.rewarded_unavailable, Toast.LENGTH_SHORT).show();
                    break;
            }
        });

        // The adapter starts with an empty list that onResume fills. Tapping a row opens
        // ReportActivity with the number as the "user_number" extra.
        adapter = new NumbersAdapter(new ArrayList<>(), number ->
                startActivity(new Intent(this, ReportActivity.class).putExtra("user_number", number)));
        RecyclerView numbers = findViewById(R.id.numbers_list);
        numbers.setLayoutManager(new LinearLayoutManager(this));
        numbers.setAdapter(adapter);

        findViewById(R.id.add_number_btn).setOnClickListener(v -> startActivity(new Intent(this, AddActivity.class)));
        findViewById(R.id.offers_btn).setOnClickListener(v -> startActivity(new Intent(this, OffersActivity.class)));
        findViewById(R.id.language_btn).setOnClickListener(v ->
                startActivity(new Intent(this, LanguageSelectionActivity.class).putExtra("isFromMain", true)));
        findViewById(R.id.change_language_btn).setOnClickListener(v -> SettingsHelper.Instant().ChangeLanguage(this));
        // When adManager reports a loaded reward, showTeltelinRewardedAd is used. Otherwise
        // showRewardedAd is called with this activity.
        findViewById(R.id.watch_ad_btn).setOnClickListener(v -> {
            if (adManager.isRewardLoaded()) adManager.showTeltelinRewardedAd();
            else adManager.showRewardedAd(this);
        });

        CompoundButton reports = findViewById(R.id.reports_switch);
        // Each switch is set to its stored value before its listener is attached, so restoring the
        // initial state does not write the value back through the setter.
        reports.setChecked(SettingsHelper.Instant().getReports());
        reports.setOnCheckedChangeListener((b, checked) -> SettingsHelper.Instant().setReports(checked));
        CompoundButton notification = findViewById(R.id.notification_switch);
        notification.setChecked(SettingsHelper.Instant().getNotification());
        notification.setOnCheckedChangeListener((b, checked) -> SettingsHelper.Instant().setNotification(checked));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, so a number added in AddActivity shows.
        new DataHelper().getNumbers(new Handler(Looper.getMainLooper(), msg -> {
            // what 0 carries a non-empty List of String. For 1 (empty) or 2 (failure) nothing
            // changes, so the rows already shown stay on screen.
            if (msg.what == 0) {
                adapter.setData((List<String>) msg.obj);
                adapter.notifyDataSetChanged();
            }
            return true;
        }));
    }

    @Override
    protected void onDestroy() {
        adEvents.dispose();
        super.onDestroy();
    }
}
