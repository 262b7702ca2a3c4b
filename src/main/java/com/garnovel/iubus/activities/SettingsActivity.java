/*
 * Settings screen with one switch for sharing the user's location. The value is kept as a string
 * under KEY_SHARE_LOCATION through Utils.getPref and putPref. Every toggle stores it locally, then
 * posts it in CompartilharLocalizacao with the device id and the current user's id. A failed post
 * is only printed, so the local value and the server's can differ until the next toggle.
 */
package com.garnovel.iubus.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.garnovel.iubus.R;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.utils.Utils;

import java.io.IOException;

public class SettingsActivity extends MainActivity {

	/**
	 * Key in the default preferences; the value is the string "true" or "false" from
	 * String.valueOf, not a boolean, and an unset key reads as null.
	 */
	public static final String KEY_SHARE_LOCATION = "share_location";

	private static final String ANALYTICS_ACTIVITY_NAME = "Configurações";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int color = getResources().getColor(R.color.action_bar_color);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.activity_settings, null, false);
		// Index 0 makes this layout the drawer's main content.
		mDrawerLayout.addView(contentView, 0);

		Switch switchShareLocation = (Switch) findViewById(R.id.switch_share_location);

		// Sharing is on unless "false" was stored, as the Facebook login stores "true" when the
		// server has no value.
		switchShareLocation.setChecked(!"false".equals(Utils.getPref(KEY_SHARE_LOCATION, this)));

		// Set after setChecked, so showing the stored value posts nothing.
		switchShareLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored before the post, so the switch shows the choice on the next visit even if
				// the server call fails.
				Utils.putPref(KEY_SHARE_LOCATION, String.valueOf(isChecked), SettingsActivity.this);
				// A new task on every toggle, as an AsyncTask instance runs only once.
				new CompartilharLocalizacao().execute(isChecked);
			}
		});
	}

	@Override
	public String getAnalyticsActivityName() {
		return ANALYTICS_ACTIVITY_NAME;
	}

	private class CompartilharLocalizacao extends AsyncTask<Boolean, Object, Object> {

		@Override
		protected Object doInBackground(Boolean... params) {
			try {
				// Blocking HTTP call, hence the background task. params[0] is the switch state
				// given to execute, and an IOException is printed with no message to the user.
				HttpActions.shareLocation(Utils.getDeviceId(SettingsActivity.this),
						ApplicationContext.getCurrentUserFacebookId(), params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
