/*
 * Fetches the trip history for this device and the stored Facebook id off the UI thread, then
 * publishes it to ApplicationContext on the UI thread.
 */
package com.garnovel.iubus.httpActions;

import android.os.AsyncTask;

import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.model.ViagemHistoryWrapper;
import com.garnovel.iubus.utils.Utils;

import java.net.ConnectException;
import java.util.List;

public class CarregarListaViagensRealizadas extends AsyncTask{

	private List<ViagemHistoryWrapper> viagemList;
	
	@Override
	protected Object doInBackground(Object... params) {
		try {
			String uuid = Utils.getDeviceId(ApplicationContext.getContext());
			String idFacebook = ApplicationContext.getCurrentUserFacebookId();
			viagemList = HttpActions.getHistoricoViagem(uuid, idFacebook);
		}catch (ConnectException e) {
			// On a connection failure viagemList stays null, and onPostExecute stores that null as
			// the list.
			e.printStackTrace();
		}
		return null;
	}
	@Override
	protected void onPostExecute(Object result) {
		ApplicationContext.setListViagem(viagemList);
	}

}
