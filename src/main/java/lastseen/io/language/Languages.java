/*
 * Fixed catalogue of the languages the app offers, each a Lang with an id, a locale code, a native
 * name, an English name and a flag asset path. The constants are gathered into an integer-keyed
 * map once, in a static block. getLanguages hands out an unmodifiable copy of the map's values.
 */
package lastseen.io.language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Languages {

    public static final Lang ENGLISH =
            new Lang(0, "en", "English", "English", "flags/flag_uk.png");

    public static final Lang ARABIC =
            new Lang(2, "ar", "العربية", "Arabic", "flags/flag_ar.png");

    public static final Lang SPANISH =
            new Lang(85, "es", "Español", "Spanish", "flags/flag_es.png");

    public static final Lang PORTUGUESE =
            new Lang(60, "pt", "Português", "Portuguese", "flags/flag_pt.png");

    public static final Lang RUSSIAN =
            new Lang(17, "ru", "Русский", "Russian", "flags/flag_ru.png");

    public static final Lang TURKISH =
            new Lang(80, "tr", "Türkçe", "Turkish", "flags/flag_tr.png");

    private static final Map<Integer, Lang> sLanguages = new HashMap<Integer, Lang>();

    static {
        sLanguages.put(0, ENGLISH);
        sLanguages.put(2, ARABIC);
        sLanguages.put(47, RUSSIAN);
        sLanguages.put(60, PORTUGUESE);
        sLanguages.put(80, TURKISH);
        sLanguages.put(85, SPANISH);
    }

    public static List<Lang> getLanguages() {
        // HashMap values come back in hash order rather than insertion order, so callers relying
        // on index 0 get whichever entry iterates first.
        return Collections.unmodifiableList(new ArrayList<Lang>(sLanguages.values()));
    }
}
