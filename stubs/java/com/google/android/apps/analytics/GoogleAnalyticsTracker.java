// Stand-in for the Google Analytics for Android SDK 1 GoogleAnalyticsTracker: logs what it would send.
package com.google.android.apps.analytics;

import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is stored or sent, so the log line is all that a call leaves.
     */
    public void trackPageView(String page) {
        Log.i(TAG, "page view " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
    }
}
