/*
 * Draws a bus-tracking map for the directions held in ApplicationContext. onCreate puts the layout
 * into the drawer, opens the help screen once, and, when online, shows a wait dialog and starts
 * ConstruirObjetosDoMapa. That task fetches each direction's shape points, stops and vehicles in
 * the background. Its onPostExecute draws polylines, stop and bus markers, fits the camera, and
 * only then starts the refresh timer, so nothing refreshes when no shape loaded. Each tick
 * refetches vehicles on the timer thread, then on the UI thread replaces the old bus markers with
 * new ones; onDestroy cancels the timer.
 */
package com.garnovel.iubus.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garnovel.iubus.R;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.model.DirectionWrapper;
import com.garnovel.iubus.model.ShapePointWrapper;
import com.garnovel.iubus.model.StopWrapper;
import com.garnovel.iubus.model.VehicleWrapper;
import com.garnovel.iubus.utils.Utils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Map of the directions chosen in ApplicationContext.getCurrentTripsSelect(): their shapes, stops
 * and buses, the buses refreshed every 30 s.
 */
public class Aguardando extends MainActivity {

	/**
	 * Used as both the delay and the period of the bus refresh, in milliseconds, so the first
	 * refresh comes 30 s after the map is drawn, not at once.
	 */
	private static final int TEMPO_ATUALIZACAO_POSICAO_ONIBUS = 30000;

	/**
	 * Returned by getAnalyticsActivityName, which MainActivity.onCreate sends as this screen's
	 * page view.
	 */
	private static final String ANALYTICS_ACTIVITY_NAME = "Mapa Pegar Ônibus";

	/**
	 * Obtained in onCreate from the R.id.map fragment; every drawing method below assumes it is
	 * set.
	 */
	GoogleMap map;

	/**
	 * Read once in onCreate. Its order fixes the index used in vehicles and in the bus marker
	 * titles, and it must hold at least one entry because the action bar title reads entry 0.
	 */
	private List<DirectionWrapper> trips;

	/**
	 * Only non-empty point arrays are kept, so an index here can differ from the same direction's
	 * index in trips; the polyline color follows this index.
	 */
	private List<ShapePointWrapper[]> shapes = new ArrayList<>();
	/**
	 * Stops of all directions in one flat list, in fetch order; a stop returned for two directions
	 * is added twice.
	 */
	private List<StopWrapper> stops = new ArrayList<>();
	// One list per direction, at the direction's index in trips; an entry may be null.
	private List<List<VehicleWrapper>> vehicles = new ArrayList<>();

	/**
	 * Bus markers now on the map, kept so a refresh can remove them before drawing the new
	 * positions; stop markers and polylines are never tracked and stay.
	 */
	private List<Marker> markersBus = new ArrayList<>();

	/**
	 * Created only when online, and dismissed in onPostExecute.
	 */
	private ProgressDialog dialog;
	/**
	 * Daemon timer, so it does not keep the process alive. It is scheduled only after a successful
	 * first drawing and cancelled in onDestroy.
	 */
	private Timer timerUpdateBus;

	// Polyline colors, one per shape
	int[] colors = { 0xFF1099E5, 0xFFF55C2E, 0xFF00BEED, 0xFF359788,
			0xFFBDFC00, 0xFFFF6871, 0xFFB33D63 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: MainActivity sets the content view and mDrawerLayout, which the
		// inflation below adds to.
		super.onCreate(savedInstanceState);

		int color = getResources().getColor(R.color.action_bar_color);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		// The Up arrow enabled here is turned into finish() by MainActivity.onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added at index 0 of the drawer, the position DrawerLayout
		// expects for its main content.
		View contentView = inflater.inflate(R.layout.activity_aguardando, null, false);
		mDrawerLayout.addView(contentView, 0);

		trips = ApplicationContext.getCurrentTripsSelect();
		// Only the first direction names the screen: with two directions selected, only
		// trips.get(0).toString() appears.
		getSupportActionBar().setTitle("Linha: " + trips.get(0).toString());

		// The help screen opens only on the first visit.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		// The default true means the key was never written. getPreferences uses this activity's
		// own file, apart from Utils' default preferences. The flag is committed false before
		// HelpActivity starts, so the help counts as seen even if the user leaves it at once.
		if (prefs.getBoolean("MapaPegarOnibus", true)) {
			prefs.edit().putBoolean("MapaPegarOnibus", false).commit();
			Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
			intent.putExtra(HelpActivity.KEY_HELP_ACTIVITY, HelpActivity.HELP_ACTIVITY_PEGAR_ONIBUS);
			startActivity(intent);
		}

		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		// Shows the user's own position on the map, which needs the location permission.
		map.setMyLocationEnabled(true);

		timerUpdateBus = new Timer(true);

		// Without a connection nothing is fetched or drawn and the timer is never scheduled, so
		// the screen keeps the empty map and the toast.
		if (Utils.isConnectedToInternet(this)) {
			dialog = Utils.exibirAguarde(this, "Aguarde");
			// dialog is assigned before the task starts because onPostExecute dismisses it.
			new ConstruirObjetosDoMapa().execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"Sem conexão de internet. Tente novamente mais tarde.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks; a tick already running finishes and may still post one redraw to
		// the UI thread.
		timerUpdateBus.cancel();
	}

	/**
	 * Blocking; off the UI thread only. The list holds one entry per direction fetched before any
	 * ConnectException.
	 */
	private List<List<VehicleWrapper>> getVehiclesOnServer() {
		// Each entry sits at its direction's index in trips, so createBusOnMap can title markers
		// with trips.get(i). After a ConnectException the list is shorter: three directions
		// failing at the second give one entry, and the loop there just ends earlier.
		List<List<VehicleWrapper>> list = new ArrayList<>();
		try {
			for (DirectionWrapper trip : trips) {
				// The result is added as returned, null included; createBusOnMap skips null
				// entries.
				list.add(HttpActions.getVehicles(trip.getShapeId()));
			}
		} catch (ConnectException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void createPolylineFromShapes() {
		int i = 0;
		for (ShapePointWrapper[] shape : shapes) {
			// The modulo cycles the seven colors: shape index 7 gives 7 % 7 = 0 and reuses
			// colors[0].
			PolylineOptions polyline = new PolylineOptions().width(15)
					.color(colors[i % colors.length]).geodesic(true);
			for (ShapePointWrapper point : shape) {
				polyline.add(new LatLng(point.getShapePtLat(), point.getShapePtLon()));
			}
			map.addPolyline(polyline);
			i++;
		}
	}

	private void centerMapOnShapes() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (ShapePointWrapper[] shape : shapes) {
			for (ShapePointWrapper point : shape) {
				builder.include(new LatLng(point.getShapePtLat(), point.getShapePtLon()));
			}
		}
		// The padding of 10 px keeps edge points off the border. builder.build() needs at least
		// one point, which holds because this runs only when shapes is non-empty and only
		// non-empty arrays are stored.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
	}

	private void createStopsOnMap() {
		for (StopWrapper stop : stops) {
			// The title puts the sequence before the name, so sequence 5 shows as "5 - " followed
			// by the stop name; the description becomes the snippet.
			map.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ponto))
					.position(new LatLng(stop.getStopLat(), stop.getStopLon()))
					.title(stop.getStopSequence() + " - " + stop.getStopName())
					.snippet(stop.getStopDesc()));
		}
	}

	/**
	 * UI thread only.
	 */
	private void createBusOnMap() {
		// Index i ties each vehicles entry to trips.get(i) for the marker title; a null entry,
		// from a direction whose fetch returned nothing, is skipped.
		for (int i = 0; i < vehicles.size(); i++) {
			if (vehicles.get(i) == null) {
				continue;
			}
			for (VehicleWrapper vehicle : vehicles.get(i)) {
				Marker marker = map.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_onibus))
						.position(new LatLng(vehicle.getUltimaLat(), vehicle.getUltimaLon()))
						.title(trips.get(i).toString() + " - " + vehicle.getDataHoraColetada())
						.snippet("Velocidade: " + vehicle.getVelocidade()
								+ " - Número do veículo: " + vehicle.getOrdem()));
				// Kept so the next timer tick can remove it.
				markersBus.add(marker);
			}
		}
	}

	private void initializeTimerUpdateBus() {
		// Runs on the Timer's daemon thread, so map changes go through runOnUiThread.
		timerUpdateBus.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Fetched here, off the UI thread, because the HTTP calls block; only the finished
				// list crosses to the UI thread.
				final List<List<VehicleWrapper>> novos = getVehiclesOnServer();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Removing the old markers first keeps each tick from stacking a new set
						// of bus markers on the old ones.
						for (Marker markerBus : markersBus) {
							markerBus.remove();
						}
						markersBus.clear();

						// The field is replaced, not merged, so createBusOnMap reads only this
						// tick's list, indexed like trips.
						vehicles = novos;
						createBusOnMap();
					}
				});
			}

		}, TEMPO_ATUALIZACAO_POSICAO_ONIBUS, TEMPO_ATUALIZACAO_POSICAO_ONIBUS);
	}

	@Override
	public String getAnalyticsActivityName() {
		return ANALYTICS_ACTIVITY_NAME;
	}

	/**
	 * Takes no parameters and returns nothing; it works entirely through the activity's fields,
	 * which onPostExecute reads on the UI thread.
	 */
	private class ConstruirObjetosDoMapa extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// A ConnectException stops fetching shapes and stops for the remaining directions, but
			// not the vehicle fetch below, which catches on its own.
			try {
				for (DirectionWrapper trip : trips) {
					ShapePointWrapper[] shape = HttpActions.getShapePoints(trip.getShapeId());
					// A null or empty shape is dropped, so one direction without points still lets
					// the others draw.
					if (shape != null && shape.length > 0) {
						shapes.add(shape);
					}

					List<StopWrapper> stopsTrip = HttpActions.getStops(trip.getShapeId());
					if (stopsTrip != null) {
						stops.addAll(stopsTrip);
					}
				}
			} catch (ConnectException e) {
				e.printStackTrace();
			}

			// Assigned on the background thread; onPostExecute reads it only after the task has
			// finished.
			vehicles = getVehiclesOnServer();

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// With no shape at all nothing is drawn, not even stops or buses, and no refresh is
			// scheduled.
			if (!shapes.isEmpty()) {
				createPolylineFromShapes();
				createStopsOnMap();
				createBusOnMap();
				centerMapOnShapes();

				// Scheduled only here, so refreshing starts after a first successful drawing, with
				// the first tick 30 s later.
				initializeTimerUpdateBus();
			} else {
				Dialog d = new AlertDialog.Builder(Aguardando.this, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle("Erro")
						.setMessage("Não foi possível desenhar a rota")
						.setPositiveButton("Ok", null).create();

				d.show();
			}

			// Dismissed whether or not the route loaded.
			dialog.dismiss();
		}
	}
}
