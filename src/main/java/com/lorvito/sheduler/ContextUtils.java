/*
 * Applies the app's chosen language to a context and returns it wrapped. setLocale reads
 * "pref_language" and falls back to the system language when no choice is stored. It requests the
 * matching language split through the Play split install API. It then sets the locale on the
 * configuration before building the returned context.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.lib.logger.Logger;

import java.util.Locale;

public class ContextUtils extends ContextWrapper
{
    public ContextUtils(Context context)
    {
        super(context);
    }

    public static ContextWrapper setLocale(Context context)
    {
        String language = "";
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The choice is stored as a string: "1" means English, "2" Russian, and "0" or a missing
        // key means follow the system. An unparsable value is printed and treated as 0.
        int iLang = 0;
        if (sharedPref.contains("pref_language"))
        {
            try
            {
                iLang = Integer.valueOf(sharedPref.getString("pref_language", "1"));
            }
            catch (NumberFormatException ex)
            {
                ex.printStackTrace();
            }
        }
        if (iLang == 0)
        {
            String sCurLang = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                sCurLang = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            }
            else
            {
                sCurLang = Resources.getSystem().getConfiguration().locale.getLanguage();
            }
            // Russian, Belarusian and Ukrainian systems get Russian, and every other language gets
            // English.
            if (sCurLang.equals("ru") || sCurLang.equals("be") || sCurLang.equals("uk"))
            {
                Logger.v("SetDefaultLocale", "Value rus", false);
                language = "ru";
                iLang = 2;
            }
            else
            {
                Logger.v("SetDefaultLocale", "Value en", false);
                language = "en";
                iLang = 1;
            }
            // Stores the detected choice so that later calls skip detection. commit writes it
            // before returning.
            sharedPref.edit().putString("pref_language", String.valueOf(iLang)).commit();
        }
        else if (iLang == 2)
        {
            language = "ru";
        }
        else
        {
            // Any value other than 0 and 2, such as 1, selects English.
            language = "en";
        }
        Locale locale = new Locale(language);
        SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
        builder.addLanguage(Locale.forLanguageTag(language));
        SplitInstallRequest request = builder.build();
        SplitInstallManager manager = SplitInstallManagerFactory.create(context);
        // The language split is requested every time setLocale runs.
        if (request != null)
            manager.startInstall(request);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList localeList = new LocaleList(locale);
            // On Android 7 and later this also changes the process-wide default locale list.
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        }
        else
        {
            config.locale = locale;
        }

        // From Android 7.1 on, a new context carries the configuration. Before that, the existing
        // Resources are updated in place and the original context is wrapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            context = context.createConfigurationContext(config);
        }
        else
        {
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return new ContextUtils(context);
    }
}
