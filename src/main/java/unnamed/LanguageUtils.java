package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/** The language the user picked ("en" or "zh"); the system language until one is picked. */
public class LanguageUtils {
    public static final String PREFS = "settings";
    public static final String KEY = "language";

    public static String getLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String system = Locale.getDefault().getLanguage().equals("zh") ? "zh" : "en";
        return prefs.getString(KEY, system);
    }
}
