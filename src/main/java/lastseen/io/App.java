package lastseen.io;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.tencent.mmkv.MMKV;

import lastseen.io.language.LocaleUtils;

/**
 * Application class: keeps the application context and sets up MMKV and utilcode.
 */
public class App extends Application {
    private static App instance;

    public static Context getContext() {
        return instance;
    }

    /**
     * Applies the language chosen in SettingsHelper to the given context.
     */
    public static Context updateBaseContextLocale(Context context) {
        return LocaleUtils.changeLang(context, SettingsHelper.Instant().getKeyLanguage());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        Utils.init(this);
    }
}
