/*
 * Subclasses call super.onCreate first. It sets activity_main, finds the drawer the subclass
 * fills, and sends one page view under getAnalyticsActivityName(), so that name must be available
 * before the subclass's own onCreate code runs.
 */
package com.garnovel.iubus.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.garnovel.iubus.R;
import com.garnovel.iubus.analytics.Analytics;

/**
 * Base of the app's screens: a DrawerLayout as the content view, into which each screen inserts
 * its own layout at index 0, and a page view sent under the screen's analytics name.
 */
public abstract class MainActivity extends AppCompatActivity {

	protected DrawerLayout mDrawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// This runs inside super.onCreate, so a subclass's name must come from a constant, not
		// from state set later in its onCreate.
		Analytics.trackPageView(getAnalyticsActivityName());
	}

	/**
	 * The Up arrow closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Any other item falls through to AppCompatActivity's handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Nome da activity enviado como page view ao Analytics.
	 */
	public abstract String getAnalyticsActivityName();

}
