package lastseen.io.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Makes lang the default locale and the locale of context's resources; returns a context with
     * that locale, to attach as an activity's base context.
     */
    public static Context changeLang(Context context, String lang) {
        // lang is taken as a bare language code; no region or tag is parsed out of it.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // This changes the shared resources too, so contexts that are not rebased also pick up the
        // language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
