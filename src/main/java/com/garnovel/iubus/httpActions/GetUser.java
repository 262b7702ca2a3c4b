/*
 * Loads the user for this device and the stored Facebook id in doInBackground, then sets it as
 * ApplicationContext's current user in onPostExecute on the UI thread.
 */
package com.garnovel.iubus.httpActions;

import android.os.AsyncTask;

import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.model.UsuarioWrapper;
import com.garnovel.iubus.utils.Utils;

import java.net.ConnectException;

public class GetUser extends AsyncTask{

	private UsuarioWrapper user;
	
	@Override
	protected Object doInBackground(Object... params) {
		try {
			String uuid = Utils.getDeviceId(ApplicationContext.getContext());
			String idFacebook = ApplicationContext.getCurrentUserFacebookId();
			user = HttpActions.getUser(uuid, idFacebook);
		}catch (ConnectException e) {
			// A connection failure leaves user null, and that null is what gets stored.
			e.printStackTrace();
		}
		return null;
	}
	@Override
	protected void onPostExecute(Object result) {
		ApplicationContext.setCurrentUser(user);
	}

}
