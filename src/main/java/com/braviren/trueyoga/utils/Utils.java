/*
 * Static helpers for empty text, date formatting, week start, screen metrics, app version, toasts
 * and display language. The language helpers all read the "lang_locale" preference through
 * getLanguageLocale, which falls back to zh_TW. updateLocale pushes that language into both the
 * JVM default and the resources, so formatDate follows the same language.
 */
package com.braviren.trueyoga.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.Toast;

import com.braviren.trueyoga.api.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Utils {

    public static boolean isEmpty(String value) {
        // Null and "" are empty; " " is not, because only the length is checked.
        return value == null || value.length() == 0;
    }

    /**
     * Formats with the display locale's names, always on the Gregorian calendar.
     */
    public static String formatDate(Date date, String pattern) {
        // A new formatter is built on each call, so no formatter instance is shared between
        // callers.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // A locale whose default calendar is not Gregorian still gets Gregorian years here.
        format.setCalendar(new GregorianCalendar());
        return format.format(date);
    }

    public static String formatDate(Calendar calendar, String pattern) {
        return formatDate(calendar.getTime(), pattern);
    }

    public static Calendar getTodayDate() {
        return Calendar.getInstance();
    }

    /**
     * Today moved back to the first day of its week, for example Sunday.
     */
    public static Calendar getFirstDayOfTheWeek() {
        Calendar calendar = Calendar.getInstance();
        // Setting DAY_OF_WEEK keeps the current week and time of day. For example, on a Wednesday
        // with Sunday as first day, the result is the Sunday three days earlier.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // For example, 10dp on an xhdpi screen with density 2.0 gives 20 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives an empty version name.
            return "";
        }
    }

    /**
     * True when the display language stored under "lang_locale" is English.
     */
    public static boolean isEn(Context context) {
        // With nothing stored, "zh_TW" gives language "zh", so the answer is false.
        return getLanguageLocale(context).getLanguage().equals("en");
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies the display language stored under "lang_locale" to the app's resources.
     */
    public static void updateLocale(Context context) {
        Locale locale = getLanguageLocale(context);
        // Also setting the JVM default makes formatDate, which uses Locale.getDefault, follow this
        // language.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * "zh_TW" gives language zh and country TW; "en" gives language en alone.
     */
    public static Locale toLocale(String value) {
        // Only the first two parts are used: "a_b_c" gives language a and country b.
        String[] parts = value.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    private static Locale getLanguageLocale(Context context) {
        // "zh_TW" is used when no language has been stored.
        return toLocale(context.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE)
                .getString("lang_locale", "zh_TW"));
    }
}
