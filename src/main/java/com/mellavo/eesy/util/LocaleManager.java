/*
 * Applies a language to an app Context. updateResources takes the JVM default language, or the
 * saved preference when that is blank, and setLocale stores it, makes it the default and builds a
 * configuration from it. On Android N and later a new configured Context is returned; older
 * versions update the existing Resources in place and return the same Context.
 */
package com.mellavo.eesy.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.belrifen.dev.utilities.FormatUtility;
import com.mellavo.eesylib.util.DebugLog;

import java.util.Locale;

public class LocaleManager {
    public static Context updateResources(Context context) {
        String language = Locale.getDefault().getLanguage();
        if (!FormatUtility.isValidTrim(language))
            language = PreferencesWrapper.getLocaleLanguage(context);

        DebugLog.w(context, "updateResources language:" + language + "***");

        Locale locale = new Locale(language);

        return setLocale(context, locale);
    }

    /**
     * With a null locale, the default-locale change and the preference write are skipped, and only
     * a copy of the current configuration is applied again.
     */
    public static Context setLocale(Context context) {
        return setLocale(context, null);
    }

    public static Context setLocale(Context context, Locale locale) {
        DebugLog.w(context, "setLocale locale:" + (locale != null ? locale.getLanguage() : "NULL") + "***");

        Resources resources = context.getResources();
        // The configuration is copied so the Resources' own configuration object is not changed
        // before it is applied.
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (locale != null) {
            Locale.setDefault(locale);
            PreferencesWrapper.setLocaleLanguage(context, locale.getLanguage());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                configuration.setLocale(locale);
            else
                configuration.locale = locale;
        }

        // On N and later only the returned Context carries the new configuration, so callers must
        // use the return value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            context = context.createConfigurationContext(configuration);
        else
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
