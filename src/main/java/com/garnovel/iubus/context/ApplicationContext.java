package com.garnovel.iubus.context;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.garnovel.iubus.model.DirectionWrapper;
import com.garnovel.iubus.model.UsuarioWrapper;
import com.garnovel.iubus.model.ViagemHistoryWrapper;
import com.garnovel.iubus.utils.Utils;

import java.util.List;

/**
 * Essa classe possui metodos para gerir informacoes globais da aplicacao (nao especificas a
 * a uma activity). Dessa forma, a responsabilidade de salvar informacoes quando a activity for
 * encerrada eh tanto de quem a encerra qudando a "resume".
 *
 * O uso de metodos static pela classe impede o encerramento das informacoes quando a app eh fechada
 * porem, como essas variaveis sao globais a aplicacao, so deverao ser perdidas em casos de
 * kill ou descarregamento da memoria (paused).
 */

public class ApplicationContext extends Application {

	/**
	 * Set only in onCreate, so getContext returns null until the platform has created this
	 * Application.
	 */
	private static ApplicationContext appContext;

	public final static String KEY_CURRENT_FACEBOOK_USER = "current_facebook_user";

	public final static String KEY_CURRENT_FACEBOOK_ID = "current_facebook_id";

	public final static String KEY_CURRENT_USER_OBJECT = "current_user_object";

	public final static String KEY_TRIPS_HISTORY = "trips_history";

	public final static String KEY_CURRENT_LOCATION = "current_location";

	public final static String MESSAGE_NO_NETWORK = "Sem conexão de internet. Tente novamente mais tarde.";

	//Usuario logado
	private static UsuarioWrapper currentUser;

	private static List<ViagemHistoryWrapper> listViagem;

	private static List<DirectionWrapper> currentTripsSelect;

	private static Location currentLocation;

	private static GoogleAnalyticsTracker tracker;

	/**
	 * Stores the platform-created instance so the static helpers can reach a Context without one
	 * being passed in.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
	}

	private static void verifyAppContext() {
		if (appContext == null) appContext = new ApplicationContext();
	}

	public static Context getContext() {
		return appContext;
	}

	/**
	 * Read through Utils.getPref under KEY_CURRENT_FACEBOOK_ID rather than kept in a static field
	 * like the user and trip lists below.
	 */
	public static String getCurrentUserFacebookId() {
		return Utils.getPref(KEY_CURRENT_FACEBOOK_ID, getContext());
	}

	public static void setCurrentUserFacebookId(String id) {
		Utils.putPref(ApplicationContext.KEY_CURRENT_FACEBOOK_ID, id, getContext());
	}

	/**
	 * Kept only in memory: null until setCurrentUser runs (for example from GetUser.onPostExecute)
	 * and null again after the process is killed.
	 */
	public static UsuarioWrapper getCurrentUser() {
		return currentUser;
	}

	public static void setCurrentUser(UsuarioWrapper user) {
		currentUser = user;
	}

	/**
	 * Null until CarregarListaViagensRealizadas finishes, and null again if that request hit a
	 * ConnectException.
	 */
	public static List<ViagemHistoryWrapper> getListViagem() {
		return listViagem;
	}

	public static void setListViagem(List<ViagemHistoryWrapper> listViagem) {
		ApplicationContext.listViagem = listViagem;
	}

	public static List<DirectionWrapper> getCurrentTripsSelect() {
		return currentTripsSelect;
	}

	public static void setCurrentTripsSelect(List<DirectionWrapper> currentTripsSelect) {
		ApplicationContext.currentTripsSelect = currentTripsSelect;
	}

	public static Location getCurrentLocation() {
		return currentLocation;
	}

	public static void setCurrentLocation(Location currentLocation) {
		ApplicationContext.currentLocation = currentLocation;
	}
}
