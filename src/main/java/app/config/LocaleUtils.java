/*
 * Switches the app between an English and a Tagalog locale and checks which one is in use. A
 * static table maps each Android SDK level to a LanguagePair of English and Tagalog locales, and
 * defaultLocales covers levels the table lacks. isLanguage and setLanguage pick the pair for the
 * running level and look up the named locale. wrapContext applies a locale to the process default,
 * the given context's resources and a new configuration context, which it returns wrapped.
 */
package app.config;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.os.ConfigurationCompat;

import java.util.HashMap;
import java.util.Locale;

public class LocaleUtils {

    /**
     * Tagalog uses the language code tl for levels 14 to 19 and fil for 21 to 29; level 20 is not
     * listed and falls back to defaultLocales.
     */
    public static HashMap<Integer, LanguagePair> localesBySdk = new HashMap<>();
    public static final LanguagePair defaultLocales = new LanguagePair(Locale.US, new Locale("fil"));

    static {
        LanguagePair api27to29Pair = new LanguagePair(Locale.US, new Locale("fil"));
        // Later puts replace earlier ones: level 27 ends up with api26and27Pair from the put below,
        // not this pair.
        localesBySdk.put(27, api27to29Pair);
        localesBySdk.put(28, api27to29Pair);
        localesBySdk.put(29, api27to29Pair);

        LanguagePair api26and27Pair = new LanguagePair("en", "fil");
        localesBySdk.put(26, api26and27Pair);
        localesBySdk.put(27, api26and27Pair);

        LanguagePair api24and25Pair = new LanguagePair("en", "fil");
        localesBySdk.put(24, api24and25Pair);
        localesBySdk.put(25, api24and25Pair);

        LanguagePair api23Pair = new LanguagePair("en", "fil");
        localesBySdk.put(23, api23Pair);
        localesBySdk.put(23, api23Pair);

        LanguagePair api21and22Pair = new LanguagePair("en", "fil");
        localesBySdk.put(21, api21and22Pair);
        localesBySdk.put(22, api21and22Pair);

        LanguagePair api19Pair = new LanguagePair("en", "tl");
        localesBySdk.put(19, api19Pair);

        LanguagePair api16to18Pair = new LanguagePair("en", "tl");
        localesBySdk.put(16, api16to18Pair);
        localesBySdk.put(17, api16to18Pair);
        localesBySdk.put(18, api16to18Pair);

        LanguagePair api14and15Pair = new LanguagePair("en", "tl");
        localesBySdk.put(14, api14and15Pair);
        localesBySdk.put(15, api14and15Pair);
    }

    /**
     * language must be english or tagalog, the only keys in a LanguagePair. Only language codes
     * are compared, ignoring case and country, so on level 30, which is not in the table, english
     * matches a current locale of en_GB.
     */
    public static boolean isLanguage(Context context, String language) {
        LanguagePair locales = null;

        if (localesBySdk.containsKey(Build.VERSION.SDK_INT)) {
            locales = localesBySdk.get(Build.VERSION.SDK_INT);
        } else {
            locales = defaultLocales;
        }

        Locale languageLocale = locales.localeByName.get(language);
        Locale currentLocale = getCurrentLocale(context);

        return languageLocale.getLanguage().equalsIgnoreCase(currentLocale.getLanguage());
    }

    public static ContextWrapper setLanguage(Context context, String language) //set language
    {
        LanguagePair locales = null;

        if (localesBySdk.containsKey(Build.VERSION.SDK_INT)) {
            locales = localesBySdk.get(Build.VERSION.SDK_INT);
        } else {
            locales = defaultLocales;
        }

        Locale locale;

        // Any name other than tagalog selects English. Example: tagalog gives the tl locale on
        // level 19 and the fil locale on level 30.
        switch (language) {
            case "tagalog":
                locale = locales.localeByName.get("tagalog");
                break;
            case "english":
            default:
                locale = locales.localeByName.get("english");
                break;
        }
        return wrapContext(context, locale);
    }

    public static ContextWrapper refreshLocale(Context context) // refresh current selected language
    {
        // Re-applies the first locale of the context's current configuration through wrapContext.
        Locale locale = getCurrentLocale(context);
        return wrapContext(context, locale);
    }

    public static Locale getCurrentLocale(Context context) //get current selected language
    {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    /**
     * Sets the JVM default locale. From level 17 it builds a configuration context with the
     * locale, and from level 24 it also sets the default LocaleList. Below 17 the returned wrapper
     * wraps the original context. In every case the original resources are also updated through
     * the locale field and updateConfiguration, so the change reaches the passed context too.
     */
    public static ContextWrapper wrapContext(Context context, Locale locale) {
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);

            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);

            context = context.createConfigurationContext(configuration);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);

        }

        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return new ContextWrapper(context);
    }

    /**
     * Maps the keys english and tagalog to locales; the String constructor treats each argument as
     * a language code.
     */
    public static class LanguagePair {
        public HashMap<String, Locale> localeByName;

        public LanguagePair(String english, String tagalog) {
            this(new Locale(english), new Locale(tagalog));
        }

        public LanguagePair(Locale english, Locale tagalog) {
            localeByName = new HashMap<>();

            localeByName.put("english", english);
            localeByName.put("tagalog", tagalog);
        }
    }
}
