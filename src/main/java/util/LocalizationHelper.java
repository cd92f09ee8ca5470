package util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies a language to a context and remembers it in the default shared preferences.
 */
public final class LocalizationHelper {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    private LocalizationHelper() {
    }

    /**
     * Applies the remembered language.
     */
    public static Context onAttach(Context base) {
        return setLocale(base, null);
    }

    /**
     * Returns a context whose resources use language. A null or empty language applies the
     * remembered one (the device language when none is); any other is remembered. The
     * configuration of context's own resources is updated too.
     */
    public static Context setLocale(Context context, String language) {
        String selected = language;
        if (selected == null || selected.isEmpty()) {
            selected = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
        } else {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(SELECTED_LANGUAGE, selected)
                    .apply();
        }
        return updateResources(context, selected);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
