/*
 * A ViewPager whose FragmentStatePagerAdapter builds a ScreenSlideHelpPageFragment for each
 * position, passing the index so the page decides its own content. NUM_PAGES fixes how many pages
 * can be swiped, and portrait is forced after the content view is set.
 */
package com.garnovel.iubus.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.garnovel.iubus.R;

/**
 * Help slideshow shown on the first launch; its last page's "Entendi" goes Home.
 */
public class ScreenSlidePagerHelpActivity extends FragmentActivity {

	/**
	 * getCount returns this, so positions 0 and 1 are the only ones getItem receives; adding a
	 * page means raising it.
	 */
	private static final int NUM_PAGES = 2;

	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_slide);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment on every call: FragmentStatePagerAdapter may destroy off-screen pages
			// and ask for them again, so a page must rebuild from its position alone.
			return new ScreenSlideHelpPageFragment(position);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
}
