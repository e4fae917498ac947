/*
 * Process-wide singleton that holds a locale string and maps its country code to base URLs. The
 * locale is loaded lazily: the first getLocale without a prior setLocale reads it from
 * preferences. Both URL getters go through getLocale, so they need a usable Context only for that
 * first read.
 */
package com.braviren.trueyoga.classes;

import android.content.Context;

import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.utils.Utils;

import java.util.Locale;

/**
 * Holds the chosen country locale and picks the web service and fitness site base URLs from
 * Config by it. Until setLocale is called, the locale stored under "locale" is used.
 */
public class Session implements Config {

    private static Session instance;

    private String locale;

    /**
     * Synchronized so that concurrent first calls still end up with one instance.
     */
    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Locale getLocale(Context context) {
        if (locale == null) {
            // Falls back to zh_TW when nothing is stored. The value is then cached, so a later
            // preference change is seen only through setLocale.
            locale = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("locale", "zh_TW");
        }
        return Utils.toLocale(locale);
    }

    public String getBaseUrl(Context context) {
        String country = getLocale(context).getCountry();
        if (country.equals("TW")) {
            return ON_STAGING ? BASE_URL_TW_STAGING : BASE_URL_TW;
        } else if (country.equals("CN")) {
            return BASE_URL_CN;
        } else if (country.equals("TH")) {
            return BASE_URL_TH;
        } else if (country.equals("MY")) {
            return BASE_URL_MY;
        }
        // Any other country, including an empty one, gets the default URL; the staging switch
        // applies only here and for TW.
        return ON_STAGING ? BASE_URL_SG_STAGING : BASE_URL;
    }

    public String getFitnessBaseUrl(Context context) {
        String country = getLocale(context).getCountry();
        if (country.equals("TW")) {
            return BASE_FITNESS_URL_TW;
        } else if (country.equals("CN")) {
            return BASE_FITNESS_URL_CN;
        }
        return BASE_FITNESS_URL_SG;
    }
}
