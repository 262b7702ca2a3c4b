/*
 * onCreate asks both the GPS and the network provider for updates at most every 30 s. Each update,
 * from either provider, goes through registrarLocalizacao: it is stored in memory and in the
 * preferences, then sent by a background EnviarPosicao task with the device id, the sending time
 * and the user's id. The providers act independently, so up to two positions can arrive per
 * period. onDestroy removes the shared listener from both.
 */
package com.garnovel.iubus.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.google.gson.Gson;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.utils.Utils;

import java.io.IOException;
import java.util.Date;

/**
 * Runs during a trip: keeps each location fix (ApplicationContext and the KEY_CURRENT_LOCATION
 * preference, as Gson JSON) and posts it to the server.
 */
public class LogLocalizacaoGeograficaService extends Service {

	/**
	 * Minimum time between updates in milliseconds; with a minimum distance of 0, the device need
	 * not move to get a new position.
	 */
	private static final long TEMPO_ATUALIZACAO_LOCALIZACAO = 30000;

	private LocationManager locationManager;

	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			registrarLocalizacao(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Each provider is registered separately, so a missing provider does not stop the other.
		requestUpdates(LocationManager.GPS_PROVIDER);
		requestUpdates(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * A provider that is missing or not permitted is skipped.
	 */
	private void requestUpdates(String provider) {
		try {
			// Called from onCreate on the main thread, so the listener callbacks arrive on the
			// main looper.
			locationManager.requestLocationUpdates(provider, TEMPO_ATUALIZACAO_LOCALIZACAO, 0,
					locationListener);
		} catch (SecurityException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private void registrarLocalizacao(Location location) {
		ApplicationContext.setCurrentLocation(location);
		// Stored as JSON so the last position survives the process; reading it back needs the same
		// Gson conversion of Location.
		Utils.putPref(ApplicationContext.KEY_CURRENT_LOCATION, new Gson().toJson(location), this);
		// The HTTP post blocks, so it runs off the main thread where the listener is called.
		new EnviarPosicao().execute(location);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// One call removes both provider registrations, since they share this listener.
		locationManager.removeUpdates(locationListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class EnviarPosicao extends AsyncTask<Location, Object, Object> {

		@Override
		protected Object doInBackground(Location... params) {
			try {
				// The date sent is the time of posting, formatted by Utils, not the location's own
				// timestamp.
				HttpActions.collectPosition(Utils.getDeviceId(LogLocalizacaoGeograficaService.this),
						String.valueOf(params[0].getLatitude()),
						String.valueOf(params[0].getLongitude()),
						Utils.formatDateInStringToPost(new Date()),
						ApplicationContext.getCurrentUserFacebookId());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
