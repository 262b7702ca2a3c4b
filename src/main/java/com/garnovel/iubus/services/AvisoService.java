/*
 * A started service. The first onStartCommand creates one daemon Timer that calls verificarAvisos
 * at once and then every 30 s, and START_STICKY asks the system to recreate the service if it is
 * killed. Each run loads the active alerts and fetches the vehicles of each alert's shape. It
 * notifies when any vehicle is within the alert's radius, at most once per alert per run. The
 * notification opens EscolhaLinhaSentidoAviso, and onDestroy cancels the timer.
 */
package com.garnovel.iubus.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.garnovel.iubus.R;
import com.garnovel.iubus.activities.EscolhaLinhaSentidoAviso;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.model.Aviso;
import com.garnovel.iubus.model.VehicleWrapper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Checks the active alerts every 30 s and notifies when a bus of an alert's shape is inside its
 * radius.
 */
public class AvisoService extends Service {

	/**
	 * Period in milliseconds; the first check runs with no delay.
	 */
	private static final int TEMPO_VERIFICACAO_AVISOS = 30000;

	private Timer timer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later starts find the timer already running.
		if (timer == null) {
			timer = new Timer(true);
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					verificarAvisos();
				}
			}, 0, TEMPO_VERIFICACAO_AVISOS);
		}
		return START_STICKY;
	}

	/**
	 * Runs on the timer thread. An exception ends only this run, so the timer keeps going.
	 */
	private void verificarAvisos() {
		try {
			for (Aviso aviso : Aviso.getAtivos()) {
				List<VehicleWrapper> vehicles = HttpActions.getVehicles(aviso.getShapeId());
				// A null list skips only this alert; the others are still checked.
				if (vehicles == null) {
					continue;
				}
				for (VehicleWrapper vehicle : vehicles) {
					// Location.distanceBetween writes the distance in metres into element 0 of
					// this array.
					float[] distance = new float[1];
					Location.distanceBetween(aviso.getLatitude(), aviso.getLongitude(),
							vehicle.getUltimaLat(), vehicle.getUltimaLon(), distance);
					// The radius is compared with a distance in metres: a bus 180 m away triggers
					// a radius of 200 but not one of 150.
					if (distance[0] <= aviso.getRaio()) {
						notificar(aviso);
						// One close bus is enough; break skips this alert's remaining vehicles.
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The alert's id is the notification id, so a repeat replaces the one shown.
	 */
	private void notificar(Aviso aviso) {
		Intent intent = new Intent(this, EscolhaLinhaSentidoAviso.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 and no flags, so all alerts share one PendingIntent, and every
		// notification opens the same screen.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon_onibus)
				.setContentTitle("iubus")
				.setContentText("Seu ônibus " + aviso.getLinha() + " está chegando!")
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Each run that finds a close bus posts again under this id, so a dismissed notification
		// comes back 30 s later while the bus stays within the radius.
		notificationManager.notify(aviso.getId().intValue(), notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; clients only start and stop it.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}
}
