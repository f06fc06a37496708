/*
 * Keeps app settings in the default MMKV store: a reports flag, a notification flag and the
 * language, stored as an index into the two supported languages. Instant lazily creates one shared
 * instance, but the values themselves live in MMKV. ChangeLanguage shows a dialog listing the
 * languages, saves the tapped index and asks App to update the given context's locale.
 * getKeyLanguage maps the saved index to its code, so index 1 gives ar.
 */
package lastseen.io;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tencent.mmkv.MMKV;

// class to manage Settings in the app

public class SettingsHelper {


    private static final String KEY_REPORTS = "report_key";
    private static final String KEY_NOTIFICATION = "notification_key";
    private static final String KEY_LANGUAGE = "language";
    static private SettingsHelper settingsHelper;
    private static final String[] supported_language = {"english", "arabic"};
    /**
     * Runs parallel to supported_language: the same index picks the display name there and the
     * code here, so 0 gives english and en.
     */
    final String[] languageCodes = {"en", "ar"};

    public String[] getLanguageCodes() {
        return languageCodes;
    }

    /**
     * The instance is created on the first call, and every later call returns that same instance.
     */
    public static SettingsHelper Instant() {
        if (settingsHelper == null) {
            settingsHelper = new SettingsHelper();
        }
        return settingsHelper;
    }

    /**
     * Returns false until setReports has stored a value.
     */
    public boolean getReports() {
        return MMKV.defaultMMKV().decodeBool(KEY_REPORTS, false);
    }

    public void setReports(boolean isReport) {
        MMKV.defaultMMKV().encode(KEY_REPORTS, isReport);
    }

    public void setNotification(boolean allowNotification) {
        MMKV.defaultMMKV().encode(KEY_NOTIFICATION, allowNotification);
    }

    public boolean getNotification() {
        return MMKV.defaultMMKV().decodeBool(KEY_NOTIFICATION, false);
    }

    public void setLanguage(int languageIndex) {
        MMKV.defaultMMKV().encode(KEY_LANGUAGE, languageIndex);
    }

    public int getLanguage() {
        return MMKV.defaultMMKV().decodeInt(KEY_LANGUAGE, 0);
    }

    public String getSelectedLanguage() {
        return MMKV.defaultMMKV().decodeString(KEY_LANGUAGE, "English");
    }

    public String getKeyLanguage() {
        // Valid only for stored indexes 0 and 1, the positions in languageCodes. With nothing
        // stored, index 0 gives en.
        return getLanguageCodes()[getLanguage()];
    }

    public void ChangeLanguage(Context context) {
        new MaterialAlertDialogBuilder(context)
                .setTitle("Current Language : " + supported_language[getLanguage()])
                .setItems(supported_language, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setLanguage(which);
                        App.updateBaseContextLocale(context);
                    }
                })
                .create().show();
    }
}
