/*
 * Two static pass-throughs to the GoogleAnalyticsTracker singleton, so callers hold no tracker;
 * MainActivity sends each screen's page view through trackPageView.
 */
package com.garnovel.iubus.analytics;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Sends page views and events to Google Analytics through the shared tracker.
 */
public class Analytics {

	public static void trackEvent(String category, String action, String label) {
		// The event value is always 0; only category, action and label vary.
		GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, 0);
	}

	public static void trackPageView(String page) {
		GoogleAnalyticsTracker.getInstance().trackPageView(page);
	}
}
