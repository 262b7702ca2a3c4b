/*
 * Static helpers with no state of their own. Preferences use the default shared preferences,
 * strings only, so GCMUtils, SettingsActivity and the location service share one file through
 * getPref and putPref. The rest wrap system services: the ANDROID_ID setting, the active network
 * and last known locations. It also shows progress dialogs and toasts and formats dates for posts.
 */
package com.garnovel.iubus.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by the screens: preferences, device id, connectivity, dialogs and dates.
 */
public class Utils {

	/**
	 * Reads a string from the default preferences; null when unset.
	 */
	public static String getPref(String key, Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, null);
	}

	public static void putPref(String key, String value, Context ctx) {
		// commit writes synchronously before returning, so a read right after sees the value, at
		// the cost of blocking the calling thread on disk.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
	}

	public static String getDeviceId(Context ctx) {
		// Used as the device's key in the server posts.
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isConnectedToInternet(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, counted as offline; connected means a usable network, not
		// that the server answers.
		return info != null && info.isConnected();
	}

	/**
	 * Shows a "please wait" dialog; the caller dismisses it.
	 */
	public static ProgressDialog exibirAguarde(Context ctx, String msg) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage(msg);
		// Shown at once, so this must be called on the UI thread.
		dialog.show();
		return dialog;
	}

	/**
	 * Last known fix: GPS first, then network. Null when none or without permission.
	 */
	public static Location getLocalizacaoCorrente(Context ctx) {
		LocationManager lm = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// The network provider is asked only when GPS has no cached position.
			if (loc == null)
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return loc;
		} catch (SecurityException e) {
			return null;
		}
	}

	public static void showLongToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Format the API expects for dates sent in posts.
	 */
	public static String formatDateInStringToPost(Date date) {
		// A new SimpleDateFormat on every call, since instances are not thread-safe and this is
		// called from background tasks. The 24-hour clock turns 3:07 pm into 15:07:00 in the
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
