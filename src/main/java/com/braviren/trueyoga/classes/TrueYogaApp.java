/*
 * Application subclass that stores itself in a static field in onCreate, so code without a Context
 * can reach it. It also lazily creates one analytics tracker for a fixed tracking ID.
 */
package com.braviren.trueyoga.classes;

import android.app.Application;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class TrueYogaApp extends Application {

    private static final String GA_TRACKING_ID = "UA-00000000-0";

    private static TrueYogaApp instance;
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static TrueYogaApp getInstance() {
        return instance;
    }

    /**
     * Builds the tracker from instance, so it must not run before onCreate.
     */
    public static Tracker getGaTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(instance).getTracker(GA_TRACKING_ID);
        }
        return tracker;
    }
}
