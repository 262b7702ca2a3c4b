/*
 * Shows a bus route on a Google Map and serves two modes chosen from the intent extras: creating a
 * proximity alert, drawn as a circle of adjustable radius at the map centre, or, with "edit" set,
 * viewing a saved alert and recording a bus trip. onCreate sets up the chosen mode and starts a
 * background load of the route shape, stops and vehicles. When that load finishes, polylines and
 * stop and bus markers are drawn, and a daemon timer redraws the bus markers every 30 seconds
 * until onDestroy. The trip button toggles between IniciarViagem, which starts location logging,
 * distance counting and the elapsed clock, and TerminarViagem, which reports the trip end and
 * opens the result screen. The shared fields dialog, vehicles and emViagem carry state between
 * these UI-thread and background callbacks.
 */
package com.garnovel.iubus.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.garnovel.iubus.R;
import com.garnovel.iubus.analytics.Analytics;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.CarregarListaViagensRealizadas;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.model.Aviso;
import com.garnovel.iubus.model.ShapePointWrapper;
import com.garnovel.iubus.model.StopWrapper;
import com.garnovel.iubus.model.UsuarioWrapper;
import com.garnovel.iubus.model.VehicleWrapper;
import com.garnovel.iubus.services.LogLocalizacaoGeograficaService;
import com.garnovel.iubus.utils.Utils;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;

public class AvisoMap extends MainActivity {

	/**
	 * Delay and period, in milliseconds, of the timer that refreshes bus positions; the first
	 * refresh happens 30 s after the route loads.
	 */
	private static int TEMPO_ATUALIZACAO_POSICAO_ONIBUS = 30000;

	/**
	 * Radii are in metres. The seek bar maps its progress p to MIN_RADIUS + p * STEP_RADIUS.
	 * BEARING_OFFSET is in degrees and is added to the camera bearing in moveCamera.
	 */
	private static final int DEFAULT_RADIUS = 300, MAX_RADIUS = 3500,
			MIN_RADIUS = 300, STEP_RADIUS = 100, BEARING_OFFSET = 20,
			ANIMATE_SPEED = 2000, ANIMATE_SPEED_TURN = 1500;

	/**
	 * Distance in metres, compared against Location.distanceBetween results, within which any
	 * route point counts as near the user.
	 */
	private static final int DISTANCIA_PARA_ESTAR_PROXIMO_ROTA = 300;

	private static final String ANALYTICS_ACTIVITY_NAME = "Mapa de Aviso";

	/**
	 * Extra keys used to pass the trip's distance and duration to ResultadoViagem.
	 */
	public static final String KEY_TEMPO_VIAGEM = "tempo_viagem",
			KEY_DISTANCIA_VIAGEM = "distancia_viagem";

	GoogleMap map;
	private LocationManager locManager;

	private Circle circle;
	private Marker mainMarker;

	/**
	 * Both come from the launching intent. shapeId keys every HttpActions lookup for the route and
	 * is saved on a new alert.
	 */
	private String linha, shapeId;
	/**
	 * Each array is one route shape, drawn as one polyline; index i here matches index i in
	 * listPointsPolyline and in colors.
	 */
	private List<ShapePointWrapper[]> shapes = new ArrayList<>();
	private List<StopWrapper> stops;
	private List<VehicleWrapper> vehicles;
	private UsuarioWrapper usuario;

	/**
	 * Bus markers from every refresh, removed on the UI thread before the next set is added.
	 */
	private List<Marker> markersBus = new ArrayList<>();

	private List<PolylineOptions> listPointsPolyline = new ArrayList<PolylineOptions>();
	private List<Marker> markersStops = new ArrayList<>();

	private TextView textRaio, entreiNoOnibus;
	private TextView txtMsgColaboracao;
	/**
	 * Alert radius in metres; it is set from the seek bar in create mode or from the "raio" extra
	 * in edit mode, and read by addCircleOnMap and when saving the alert.
	 */
	private int valueRaio = DEFAULT_RADIUS;

	private SharedPreferences prefs;
	/**
	 * edit is true when the screen shows an existing alert, which also enables the trip button.
	 * emViagem is true while a trip is being recorded and decides what the trip button does.
	 */
	private boolean edit = false;
	private boolean emViagem = false;

	private ProgressDialog dialog;
	private Timer timerUpdateBus;

	/**
	 * Trip clock state: startTime is set when the trip starts, and getTimeTravel derives the
	 * elapsed time from it.
	 */
	private long timeInMilliseconds = 0L, timeSwapBuff = 0L, updatedTime = 0L,
			startTime = 0L;
	private Handler customHandler = new Handler();

	/**
	 * Map centre from the last camera change; the seek bar listener redraws the circle here.
	 */
	private LatLng currentCenterLocation;

	/**
	 * The previous fix seen by the location listener. Only the distance between consecutive fixes
	 * is added to travelledDistance, in whole metres.
	 */
	private Location lastLocation;
	private int travelledDistance = 0;

	// Polyline colors, one per shape
	int[] colors = { 0xFF1099E5, 0xFFF55C2E, 0xFF00BEED, 0xFF359788,
			0xFFBDFC00, 0xFFFF6871, 0xFFB33D63 };

	/**
	 * Re-posts itself every second on customHandler once IniciarViagem starts it.
	 */
	private Runnable updateTimerThread = new Runnable() {

		public void run() {
			customHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inflated layout is inserted at index 0 of mDrawerLayout, which comes from
		// MainActivity, so the drawer stays above the map content.
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		int color = res.getColor(R.color.action_bar_color);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View contentView = inflater.inflate(
				R.layout.activity_aviso_map, null, false);

		mDrawerLayout.addView(contentView, 0);

		// This local prefs hides the field of the same name; it holds the flag that makes the help
		// screen open only on the first visit to this screen.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

		if (prefs.getBoolean("MapaAviso", true)) {
			prefs.edit().putBoolean("MapaAviso", false).commit();
			Intent intent = new Intent(getApplicationContext(),
					HelpActivity.class);
			intent.putExtra(HelpActivity.KEY_HELP_ACTIVITY, HelpActivity.HELP_ACTIVITY_AVISO);
			startActivity(intent);
		}

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
				.getMap();

		map.setMyLocationEnabled(true);

		final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);

		Typeface customFont = Typeface.createFromAsset(getAssets(),
				"fonts/HanziPenSC-Bold.ttf");

		textRaio = (TextView) findViewById(R.id.txt_raio);
		textRaio.setTypeface(customFont);

		txtMsgColaboracao = (TextView) findViewById(R.id.txt_msg_colaboracao);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			edit = extras.getBoolean("edit");
			linha = extras.getString("linha");
			shapeId = extras.getString("shapeId");

			final TextView textLinha = (TextView) findViewById(R.id.txt_linha);
			textLinha.setText(linha);
			getSupportActionBar().setTitle("Linha: " + linha);

			// Edit mode: the alert's saved centre and radius are fixed, so the seek bar and the
			// "create alert" button are hidden and the trip button is shown.
			if (edit) {

				// MODO DE EDIÇÃO - USUARIO UTILIZANDO O APP PARA VIAJAR

				Analytics.trackEvent("Aviso",
						"Visualização de aviso",
						"Visualização de aviso");

				final TextView textViewRegistrarAviso = (TextView) findViewById(R.id.btn_registrar_aviso);
				textViewRegistrarAviso.setVisibility(View.GONE);

				TextView textViewEntreiNoOnibus = (TextView) findViewById(R.id.entrei_no_onibus);
				textViewEntreiNoOnibus.setVisibility(View.VISIBLE);

				seekBar.setVisibility(View.INVISIBLE);

				int raio = extras.getInt("raio");

				textRaio.setText("Raio de " + raio + "m");

				valueRaio = raio;

				Double latitude = extras.getDouble("latitude");
				Double longitude = extras.getDouble("longitude");

				addCircleOnMap(latitude, longitude);

				ImageView imageBusCenter = (ImageView) findViewById(R.id.img_bus_centered);
				imageBusCenter.setVisibility(View.GONE);

				LatLng latLong = new LatLng(latitude, longitude);

				// The camera is moved first and then zoom is animated, so the view lands on the
				// alert centre at zoom 15.
				map.moveCamera(CameraUpdateFactory.newLatLng(latLong));
				map.animateCamera(CameraUpdateFactory.zoomTo(15));

			} else {

				// MODO CRIAÇÃO DO AVISO

				textRaio.setText("Defina o raio (" + DEFAULT_RADIUS + " m)");

				// With the constants, max is (3500 - 300) / 100 = 32 steps; progress 0 gives 300
				// m.
				seekBar.setMax((MAX_RADIUS - MIN_RADIUS) / STEP_RADIUS); // de 0 a n
				seekBar.setProgress(0);

				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar arg0) {

					}

					public void onStartTrackingTouch(SeekBar arg0) {

					}

					public void onProgressChanged(SeekBar arg0, int val,
							boolean b) {

						// Example: progress 5 gives 5 * 100 + 300 = 800 m. The old circle is
						// removed before a new one is added, so only one circle is on the map.
						valueRaio = val * STEP_RADIUS + MIN_RADIUS;

						textRaio.setText("Defina o raio ("
								+ String.valueOf(valueRaio) + " m)");

						circle.remove();

						addCircleOnMap(currentCenterLocation.latitude,
								currentCenterLocation.longitude);

					}
				});

				// The start position falls back in order: the location saved as JSON in
				// preferences, then Utils' current location, then a fixed coordinate.
				LatLng curLatLon;

				// Ultima posição conhecida GPS
				String json = Utils.getPref(ApplicationContext.KEY_CURRENT_LOCATION, this);

				Gson gson = new Gson();
				Location loc = gson.fromJson(json, Location.class);

				if (loc != null) {
					curLatLon = new LatLng(loc.getLatitude(), loc.getLongitude());
				} else {
					// Ultima posição conhecida aplicativo
					Location loc2 = Utils.getLocalizacaoCorrente(this);

					if (loc2 != null) {
						curLatLon = new LatLng(loc2.getLatitude(),
								loc2.getLongitude());
					} else {
						curLatLon = new LatLng(-22.949545, -43.19059);
					}
				}

				map.moveCamera(CameraUpdateFactory.newLatLng(curLatLon));
				map.animateCamera(CameraUpdateFactory.zoomTo(15));

				addCircleOnMap(curLatLon.latitude, curLatLon.longitude);

				// Each camera move replaces the circle at the new centre and records that centre,
				// so the circle always marks where the alert would be saved.
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

					public void onCameraChange(CameraPosition position) {
						circle.remove();

						addCircleOnMap(position.target.latitude,
								position.target.longitude);

						currentCenterLocation = position.target;
					}
				});
			}
		}

		// A daemon timer does not keep the process alive; it is only scheduled after the route
		// loads and is cancelled in onDestroy.
		timerUpdateBus = new Timer(true);

		// Without a connection no route is loaded, no timer is scheduled and the wait dialog is
		// never shown.
		if (Utils.isConnectedToInternet(this)) {
			dialog = Utils.exibirAguarde(this, "Aguarde");
			new ConstruirObjetosDoMapa().execute();
		} else {
			Toast.makeText(
					getApplicationContext(),
					"Sem conexão de internet. Tente novamente mais tarde.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();


		// The alert is saved at the current camera target, which is the centre the circle marks.
		// Then RESULT_OK is returned and the screen closes.
		final TextView criarAviso = (TextView) findViewById(R.id.btn_registrar_aviso);
		criarAviso.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Aviso aviso = new Aviso();

				aviso.setLinha(linha);
				aviso.setRaio(valueRaio);
				aviso.setAtivo(true);
				aviso.setLatitude(map.getCameraPosition().target.latitude);
				aviso.setLongitude(map.getCameraPosition().target.longitude);
				aviso.setShapeId(shapeId);

				Aviso.insert(aviso);

				Analytics.trackEvent("Aviso",
						"Criar Aviso",
						"Criar Aviso");

				Toast.makeText(AvisoMap.this,
						"Pode deixar, te avisaremos quando o seu ônibus estiver chegando!",
						Toast.LENGTH_LONG).show();

				setResult(RESULT_OK);
				finish();

			}
		});

		//
		// --- CLICK BUTTON BEGIN MAP NAVIGATION MODE ---
		//

		entreiNoOnibus = (TextView) findViewById(R.id.entrei_no_onibus);
		// The button toggles a trip. Starting a trip needs the user near the route; the button is
		// hidden while IniciarViagem runs so it cannot be pressed twice.
		entreiNoOnibus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (emViagem) {

					// Ending does not check proximity; TerminarViagem reports the end even without
					// a location fix.
					new TerminarViagem().execute();

					emViagem = false;

				} else {

					if (usuarioEstaProximoRota()) {

						dialog = Utils.exibirAguarde(AvisoMap.this, "Aguarde");

						entreiNoOnibus.setVisibility(View.INVISIBLE);
						txtMsgColaboracao
								.setText("Quer continuar ajudando? Avise quando descer.");
						criarAviso.setVisibility(View.GONE);

						new IniciarViagem().execute();

						emViagem = true;

					} else {
						Utils.showLongToast(
								AvisoMap.this,
								"Você precisa estar próximo a rota para avisar que está entrando no ônibus!");
					}

				}

			}
		});
	}

	/**
	 * Returns true when the current location is within 300 m of any point of any loaded shape, and
	 * false when no location is known or no shapes have loaded. The break leaves only the inner
	 * loop; the flag stays true for the rest of the scan.
	 */
	public boolean usuarioEstaProximoRota() {

		// Caso o usuario esteja próximo de uma das linhas da rota ele esta
		// próximo da rota

		boolean estaPertodaRota = false;

		Location currentLocation = Utils.getLocalizacaoCorrente(this);

		if (currentLocation != null) {

			for (ShapePointWrapper[] shape : shapes) {

				for (ShapePointWrapper shapePoint : shape) {

					float distance[] = new float[2];

					Location.distanceBetween(shapePoint.getShapePtLat(),
							shapePoint.getShapePtLon(),
							currentLocation.getLatitude(),
							currentLocation.getLongitude(), distance);

					if (distance[0] < DISTANCIA_PARA_ESTAR_PROXIMO_ROTA) {

						estaPertodaRota = true;
						break;

					}
				}

			}

			return estaPertodaRota;

		} else {
			return estaPertodaRota;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further bus refreshes once the activity is gone.
		timerUpdateBus.cancel();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the line and direction chooser is opened again.
		super.onBackPressed();
		Intent intent = new Intent(this, EscolhaLinhaSentidoAviso.class);
		startActivity(intent);
	}

	/**
	 * Builds one PolylineOptions per shape, 15 px wide and geodesic, with colour colors[i] for
	 * shape i. The points are added in shape order, and then every polyline is added to the map.
	 */
	private void createPolylineFromShapes() {

		Random rnd = new Random();

		int i = 0;

		for (ShapePointWrapper[] shape : shapes) {

			@SuppressWarnings("unused")
			int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256),
					rnd.nextInt(256));

			listPointsPolyline.add(new PolylineOptions().width(15)
					.color(colors[i]).geodesic(true));

			for (int z = 0; z < shape.length; z++) {

				LatLng point = new LatLng(shape[z].getShapePtLat(),
						shape[z].getShapePtLon());

				listPointsPolyline.get(i).add(point);

			}

			i++;

		}

		for (PolylineOptions polyline : listPointsPolyline) {

			map.addPolyline(polyline);

		}

	}

	/**
	 * Fits the camera to the first shape's points plus the user's location if the map has one,
	 * with a 10 px padding. It is called only after at least one shape has been drawn.
	 */
	private void centerMapOnPolyline() {

		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (LatLng point : listPointsPolyline.get(0).getPoints()) {

			builder.include(point);

		}

		if (map.getMyLocation() != null) {
			builder.include(new LatLng(map.getMyLocation().getLatitude(), map
					.getMyLocation().getLongitude()));
		}

		map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));

	}

	/**
	 * Adds one marker per stop, titled with its sequence and name; the markers are kept in
	 * markersStops.
	 */
	private void createStopsOnMap() {

		for (StopWrapper stopWrapper : stops) {

			addMarkerToMap(
					new LatLng(stopWrapper.getStopLat(), stopWrapper
							.getStopLon()), stopWrapper.getStopSequence(),
					stopWrapper.getStopName(), stopWrapper.getStopDesc());

		}

	}

	private void initializeTimerUpdateBus() {

		// Runs on the Timer's own thread, so updateBusOnMap may do network calls there while map
		// changes are posted to the UI thread.
		timerUpdateBus.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				updateBusOnMap();
			}

		}, TEMPO_ATUALIZACAO_POSICAO_ONIBUS, TEMPO_ATUALIZACAO_POSICAO_ONIBUS);

	}

	private void removeMarkersBusMap() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (Marker markerBus : markersBus) {
					markerBus.remove();
				}

			}
		});

	}

	/**
	 * Runs on the timer thread. The removal of old bus markers is posted to the UI thread before
	 * the new vehicle list is fetched, and because both posts share the same queue, removal runs
	 * before the new markers are added. If the fetch throws, the previous vehicles list is drawn
	 * again.
	 */
	private void updateBusOnMap() {

		if (Utils.isConnectedToInternet(this)) {

			removeMarkersBusMap();

			try {
				vehicles = HttpActions.getVehicles(shapeId);
			} catch (ConnectException e) {
				e.printStackTrace();
			}

			createOrUpdateBusOnMap();

		} else {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Toast toast = Toast
							.makeText(
									getApplicationContext(),
									"Não foi possível atualizar a posição GPS dos ônibus. Motivo: Sem conexão de internet. "
											+ "Tente novamente mais tarde.",
									Toast.LENGTH_LONG);
					toast.show();

				}
			});

		}

	}

	/**
	 * Example title: a stop with sequence 3 is shown as "3 - " followed by its name, with its
	 * description as the snippet.
	 */
	public void addMarkerToMap(LatLng latLng, Integer sequence, String name,
			String description) {

		Marker marker = map.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_ponto)).position(latLng)
				.title(sequence + " - " + name).snippet(description));

		markersStops.add(marker);

	}

	/**
	 * Adds a bus marker per vehicle on the UI thread, titled with the line and the time the
	 * position was collected, with speed and vehicle number in the snippet. It does nothing while
	 * vehicles is null.
	 */
	private void createOrUpdateBusOnMap() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (vehicles != null) {

					for (VehicleWrapper vehicle : vehicles) {

						Marker marker = map.addMarker(new MarkerOptions()
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.icon_onibus))
								.position(
										new LatLng(vehicle.getUltimaLat(),
												vehicle.getUltimaLon()))
								.title(linha
										+ " - "
										+ vehicle.getDataHoraColetada())
								.snippet(
										"Velocidade: " + vehicle.getVelocidade()
												+ " - Número do veículo: "
												+ vehicle.getOrdem()));

						markersBus.add(marker);
					}

				}

			}
		});

	}

	/**
	 * Replaces the circle field with a new circle of the current valueRaio; callers remove the
	 * previous circle first when one exists.
	 */
	private void addCircleOnMap(double latitude, double longitude) {
		circle = map.addCircle(new CircleOptions()
				.center(new LatLng(latitude, longitude)).radius(valueRaio)
				.strokeColor(0x90124995).fillColor(0x40FF7100));
	}

	/**
	 * Loads shape points, stops and vehicles off the UI thread. A ConnectException skips the calls
	 * after the failing one, so later fields keep their previous values.
	 */
	private class ConstruirObjetosDoMapa extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			try {
				shapes.add(HttpActions.getShapePoints(shapeId));
				stops = HttpActions.getStops(shapeId);
				vehicles = HttpActions.getVehicles(shapeId);
			} catch (ConnectException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Once the screen was left, its timer is cancelled and nothing is drawn.
			if (isFinishing()) return;
			// The route is drawn and the bus timer is started only when a shape and the stops were
			// loaded; otherwise an error dialog is shown. In edit mode the camera stays on the
			// alert centre instead of fitting the route.
			if (!shapes.isEmpty() && stops != null) {
				createPolylineFromShapes();
				createStopsOnMap();

				createOrUpdateBusOnMap();

				initializeTimerUpdateBus();

				if (!edit) {
					centerMapOnPolyline();
				}

			} else {
				Dialog d = new AlertDialog.Builder(AvisoMap.this, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle("Erro")
						.setMessage("Não foi possível desenhar a rota")
						.setPositiveButton("Ok", null).create();

				d.show();
			}

			// Closes the wait dialog opened in onCreate, whichever branch ran.
			dialog.dismiss();

		}

	}

	/**
	 * Starts the location-logging service and reports the trip start using the last network
	 * location. The result is true only when that location exists and startTrip does not throw.
	 */
	private class IniciarViagem extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			Intent serviceLogLocalizacaoGeografica = new Intent(AvisoMap.this,
					LogLocalizacaoGeograficaService.class);
			startService(serviceLogLocalizacaoGeografica);

			Location myLocationFromListener = locManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			Boolean iniciarViagem = false;

			if (myLocationFromListener != null) {
				try {

					HttpActions.startTrip(
							Utils.getDeviceId(AvisoMap.this),
							shapeId,
							String.valueOf(myLocationFromListener
									.getLatitude()),
							String.valueOf(myLocationFromListener
									.getLongitude()), Utils
									.formatDateInStringToPost(new Date()));

					iniciarViagem = true;

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return iniciarViagem;
		}

		@Override
		protected void onPostExecute(Object result) {

			// On success the button comes back as "Saí do ônibus". Location tracking begins and
			// the clock starts from uptimeMillis, which getTimeTravel later subtracts.
			if ((Boolean) result) {

				entreiNoOnibus.setVisibility(View.VISIBLE);
				entreiNoOnibus.setText("Saí do ônibus");

				initializeNavigationMode();

				startTime = SystemClock.uptimeMillis();
				customHandler.postDelayed(updateTimerThread, 0);

			} else {
				// The trip did not start: the button comes back so the user can try again.
				entreiNoOnibus.setVisibility(View.VISIBLE);
				emViagem = false;
				Utils.showLongToast(AvisoMap.this,
						"Não foi possível iniciar a viagem. Tente novamente mais tarde.");
			}

			dialog.dismiss();

		}

	}

	/**
	 * Stops the logging service and reports the trip end with the travelled distance. When no
	 * network location is known, "0" is sent for both coordinates. It then reloads the user; if
	 * that fails, usuario keeps its previous value.
	 */
	private class TerminarViagem extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			Intent serviceLogLocalizacaoGeografica = new Intent(AvisoMap.this,
					LogLocalizacaoGeograficaService.class);
			stopService(serviceLogLocalizacaoGeografica);

			Location myLocationFromListener = locManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if (myLocationFromListener != null) {
				try {

					HttpActions.endTrip(
							Utils.getDeviceId(AvisoMap.this),
							String.valueOf(myLocationFromListener
									.getLatitude()),
							String.valueOf(myLocationFromListener
									.getLongitude()),
							String.valueOf(travelledDistance), Utils
									.formatDateInStringToPost(new Date()),
							ApplicationContext.getCurrentUserFacebookId());

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {

				try {

					HttpActions.endTrip(Utils.getDeviceId(AvisoMap.this), "0",
							"0", String.valueOf(travelledDistance), Utils
									.formatDateInStringToPost(new Date()),
							ApplicationContext.getCurrentUserFacebookId());

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			try {
				usuario = HttpActions.getUser(
						Utils.getDeviceId(AvisoMap.this),
						ApplicationContext.getCurrentUserFacebookId());
			} catch (ConnectException e) {

				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Object result) {

			// The reloaded user is stored before the result screen opens. The trip's distance in
			// metres and its h:mm duration are passed as string extras.
			ApplicationContext.setCurrentUser(usuario);

			new CarregarListaViagensRealizadas().execute();

			dialog.dismiss();

			Intent intent = new Intent(AvisoMap.this, ResultadoViagem.class);
			intent.putExtra(KEY_DISTANCIA_VIAGEM,
					String.valueOf(travelledDistance));
			intent.putExtra(KEY_TEMPO_VIAGEM, getTimeTravel());
			intent.putExtra("linha", linha);

			startActivity(intent);

		}

	}

	/**
	 * The first fix only sets lastLocation. Each later fix adds the straight-line distance from
	 * the previous one and moves the camera there without changing the bearing.
	 */
	private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

		public void onMyLocationChange(Location location) {

			if (lastLocation != null && location != null) {
				float[] dist = new float[3];
				Location.distanceBetween(lastLocation.getLatitude(),
						lastLocation.getLongitude(), location.getLatitude(),
						location.getLongitude(), dist);
				// travelledDistance is an int, so the compound assignment truncates each sum; a
				// 12.7 m step adds 12.
				travelledDistance += dist[0];
				lastLocation = location;

				LatLng targetLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());

				moveCamera(targetLatLng, false);
			}

			lastLocation = location;
		}
	};

	/**
	 * Formats the time since startTime as hours:minutes with zero-padded minutes. Example:
	 * 3,725,000 ms gives 3725 s, 62 min, and then "1:02"; 2,700,000 ms gives "0:45".
	 */
	private String getTimeTravel() {

		timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
		updatedTime = timeSwapBuff + timeInMilliseconds;
		int secs = (int) (updatedTime / 1000); // segundos totais
		int mins = secs / 60;

		int horas = 0;

		if (mins >= 60) {
			horas = mins / 60;
			mins = mins % 60;
		}

		String tempo = horas + ":" + String.format("%02d", mins);

		return tempo;

	}

	/**
	 * Registers the listener only after the trip starts, so distance is counted only during a
	 * trip.
	 */
	private void initializeNavigationMode() {

		map.setOnMyLocationChangeListener(myLocationChangeListener);

	}

	/**
	 * Keeps the current zoom when it is at least 16, otherwise uses 16, and asks for a 90-degree
	 * tilt. With animate set, the bearing is the direction from the old camera target to the new
	 * one plus 20 degrees. The move is always animated over 1500 ms.
	 */
	private void moveCamera(LatLng location, Boolean animate) {
		CameraPosition cameraPosition;

		float defaultZoom = 16f;

		if (animate) {

			LatLng oldPosition = map.getCameraPosition().target;
			float bearing = bearingBetweenLatLngs(oldPosition, location);

			cameraPosition = new CameraPosition.Builder().target(location)
					.bearing(bearing + BEARING_OFFSET).tilt(90)
					.zoom(map.getCameraPosition().zoom >= defaultZoom ? map
							.getCameraPosition().zoom : defaultZoom).build();
		} else {

			cameraPosition = new CameraPosition.Builder().target(location)
					.tilt(90)

					.zoom(map.getCameraPosition().zoom >= defaultZoom ? map
							.getCameraPosition().zoom : defaultZoom).build();
		}

		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
				ANIMATE_SPEED_TURN, new GoogleMap.CancelableCallback() {
					public void onFinish() {
					}

					public void onCancel() {
					}
				});
	}

	/**
	 * Returns Location.bearingTo for the two points, in degrees east of true north.
	 */
	private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
		Location beginL = convertLatLngToLocation(begin);
		Location endL = convertLatLngToLocation(end);

		return beginL.bearingTo(endL);
	}

	/**
	 * Builds a Location carrying only latitude and longitude, enough for bearingTo.
	 */
	private Location convertLatLngToLocation(LatLng latLng) {
		Location loc = new Location("someLoc");
		loc.setLatitude(latLng.latitude);
		loc.setLongitude(latLng.longitude);
		return loc;
	}

	/**
	 * Supplies the screen name used for analytics tracking.
	 */
	@Override
	public String getAnalyticsActivityName() {
		return ANALYTICS_ACTIVITY_NAME;
	}

}
