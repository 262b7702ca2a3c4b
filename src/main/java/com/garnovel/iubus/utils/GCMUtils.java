/*
 * The id stored under KEY_REG_ID is the only state: registerInGCM checks it through
 * getRegistrationId and writes it only after a successful register call, so every start repeats
 * the attempt until one succeeds.
 */
package com.garnovel.iubus.utils;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device in GCM once and keeps the registration id in the preferences.
 */
public class GCMUtils {

	// Número do projeto no console do Google (placeholder)
	public static final String SENDER_ID = "000000000000";

	/**
	 * Key in the default preferences, read and written through Utils.getPref and putPref.
	 */
	public static final String KEY_REG_ID = "gcm_registration_id";

	/**
	 * Registers in a background thread when no id is stored yet. Failures are only printed, so
	 * the next start tries again.
	 */
	public static void registerInGCM(final Context ctx) {
		// An empty stored string counts as unregistered, just like an unset key.
		if (!getRegistrationId(ctx).isEmpty())
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// register blocks on the network, which is why it runs on its own thread.
					String regId = GoogleCloudMessaging.getInstance(ctx).register(SENDER_ID);
					Utils.putPref(KEY_REG_ID, regId, ctx);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The stored id, or "" when the device is not registered yet (sent as an empty form value).
	 */
	public static String getRegistrationId(Context ctx) {
		String regId = Utils.getPref(KEY_REG_ID, ctx);
		return regId == null ? "" : regId;
	}
}
