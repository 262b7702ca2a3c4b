/*
 * Home screen that puts its layout into the drawer from MainActivity, links image buttons to other
 * screens and web pages, and toggles a Facebook login. Each resume reads the active Facebook
 * session. An open session hides the login button and sends a /me request that stores the Facebook
 * id in ApplicationContext; otherwise the button is shown. Pressing the button either logs out or
 * opens a new read session, whose callback fetches the user and then runs LoginComFacebook in the
 * background. currentFacebookUser and currentUser are shared between the UI callbacks and that
 * task, and UiLifecycleHelper is fed every lifecycle call.
 */
package com.garnovel.iubus.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.garnovel.iubus.R;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.CarregarListaViagensRealizadas;
import com.garnovel.iubus.httpActions.GetUser;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.httpActions.XmlException;
import com.garnovel.iubus.model.UsuarioWrapper;
import com.garnovel.iubus.utils.GCMUtils;
import com.garnovel.iubus.utils.ProfilePictureView;
import com.garnovel.iubus.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class HomeIuBus extends MainActivity {

	public static final int ACTIVITY_LOGIN = 1;

	/**
	 * Returned by getAnalyticsActivityName so the parent class can label this screen.
	 */
	private static final String ANALYTICS_ACTIVITY_NAME = "Home IuBus";

	private ProfilePictureView profilePictureView;

	private TextView userNameView;

	private UiLifecycleHelper uiHelper;

	/**
	 * Reassigned on every resume and by the login button listener, so it reflects the session seen
	 * at the last resume or click.
	 */
	Session currentSession;

	private LoginButton loginButton;

	/**
	 * Set by the /me callbacks; LoginComFacebook reads it, so it must be filled before that task
	 * starts.
	 */
	private GraphUser currentFacebookUser;

	private SharedPreferences prefs;

	/**
	 * Written on the background thread in doInBackground and read in onPostExecute; a failed login
	 * leaves whatever value it held before.
	 */
	private UsuarioWrapper currentUser;

	/**
	 * Only results with this request code are also forwarded to the lifecycle helper.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;

	private TextView pontuacao;

	/**
	 * Handed to UiLifecycleHelper, which reports session changes here; they are passed on to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		ColorDrawable colorDrawable = new ColorDrawable(
				getResources().getColor(R.color.action_bar_color));
		
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.activity_home_iubus_com_facebook_new, null, false);
		// Index 0 puts the screen content ahead of the drawer layout's existing children.
		mDrawerLayout.addView(contentView, 0);

		uiHelper = new UiLifecycleHelper(this, callback);
		// The helper must get onCreate with the saved state before the later resume, pause and
		// save calls forwarded to it.
		uiHelper.onCreate(savedInstanceState);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Clique de botoes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumiu;

		switch (item.getItemId()) {

		case R.id.action_settings:
			Intent intent = new Intent(HomeIuBus.this, SettingsActivity.class);
			startActivity(intent);
			consumiu = true;
			break;
		default:
			consumiu = super.onOptionsItemSelected(item);
			break;
		}

		return consumiu;

	}

	public void onResume() {
		super.onResume();

		// Looked up on every resume; prepararTelaPosLoginFacebook and prepararTelaUsuarioNaoLogado
		// use this field, so it must be set before they run.
		loginButton = (LoginButton) findViewById(R.id.login_button);

		currentSession = Session.getActiveSession();

		if (currentSession == null || !currentSession.isOpened()) {

			prepararTelaUsuarioNaoLogado();
		} else {

			loginButton.setVisibility(View.INVISIBLE);

			// The button is already hidden here; makeMeRequest only refreshes the stored Facebook
			// id and does not log in to the server.
			makeMeRequest(currentSession);

		}

		// The listener acts on the session state at click time: it logs out if the session is
		// open, otherwise it starts a login.
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (currentSession == null
						|| currentSession.getState().isClosed()) {

					// A missing or closed session is replaced by a fresh one, so the isOpened
					// check below never sees null.
					currentSession = new Session.Builder(HomeIuBus.this)
							.build();
					Session.setActiveSession(currentSession);

				}
				
				if (currentSession.isOpened()) {
					callFacebookLogout(HomeIuBus.this);
				} else if (!currentSession.isOpened()) {

					Session.OpenRequest op = new Session.OpenRequest(
							HomeIuBus.this);
					// SUPPRESS_SSO keeps the login out of the native Facebook app, so it goes
					// through the SDK's web dialog.
					op.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
					op.setCallback(new FacebookSessionStatusCallback());

					List<String> permissions = new ArrayList<String>();
					permissions.add("user_friends");
					permissions.add("email");
					op.setPermissions(permissions);

					Session session = new Session(HomeIuBus.this);
					Session.setActiveSession(session);

					// The result comes back through onActivityResult and then
					// FacebookSessionStatusCallback, which runs the server login.
					session.openForRead(op);

				}
			}
		});

		final ImageView pegarOnibus = (ImageView) findViewById(R.id.img_pegar_onibus);
		pegarOnibus.setImageResource(R.drawable.button_pegar_onibus);
		pegarOnibus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The hover image stays until the next resume, which resets it to the normal
				// image.
				pegarOnibus
						.setImageResource(R.drawable.button_pegar_onibus_hover);

				Intent intent = new Intent(HomeIuBus.this,
						EscolhaLinhaSentido.class);
				startActivity(intent);
			}

		});

		final ImageView meusAmigos = (ImageView) findViewById(R.id.img_meus_amigos);
		meusAmigos.setImageResource(R.drawable.button_meus_amigos);
		meusAmigos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				meusAmigos
						.setImageResource(R.drawable.button_meus_amigos_hover);
				Intent intent = new Intent(HomeIuBus.this, MeusAmigos.class);
				startActivity(intent);

			}
		});



		final ImageView avisaAi = (ImageView) findViewById(R.id.img_meus_avisos);
		avisaAi.setImageResource(R.drawable.button_avisa_ai);

		avisaAi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				avisaAi.setImageResource(R.drawable.button_avisa_ai_hover);
				
				Intent intent = new Intent(HomeIuBus.this,
						EscolhaLinhaSentidoAviso.class);
				startActivity(intent);

			}

		});	
		
		final ImageView imgVaDeOnibus = (ImageView) findViewById(R.id.img_va_de_onibus);
		imgVaDeOnibus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "https://play.google.com/store/apps/details?id=br.com.fetranspor.vadeonibus";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);				
			}
		});
		
		final ImageView imgRioCard = (ImageView) findViewById(R.id.img_rio_card);
		imgRioCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "https://www.cartaoriocard.com.br/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);				
			}
		});
				
		// Called after the button listeners are wired, so session callbacks from the helper find
		// loginButton set.
		uiHelper.onResume();

		// Fetch the app user only if none is cached yet; the logout and login paths refresh it on
		// their own.
		if (ApplicationContext.getCurrentUser() == null) {
			GetUser getUser = new GetUser();
			getUser.execute();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Lets the active session finish a pending login from the dialog's result.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);

		if (requestCode == REAUTH_ACTIVITY_CODE) {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	// The lifecycle helper releases on pause what it registered on resume.
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	public void prepararTelaPosLoginFacebook() {

		loginButton.setVisibility(View.INVISIBLE);

	}

	public void prepararTelaUsuarioNaoLogado() {

		loginButton.setVisibility(View.VISIBLE);
	}

	/**
	 *******************************************************************************************************
	 * ABAIXO ESTAO TODOS OS METODOS DE LOGIN NA APLICACAO POR MEIO DE UMA
	 * CONTA DO FACEBOOK.
	 *******************************************************************************************************
	 */

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// State and exception are ignored; only an open session triggers a /me request.
		if (session != null && session.isOpened()) {

			makeMeRequest(session);
		}
	}

	private void makeMeRequest(final Session session) {
		if (session.isOpened()) {
			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {

								prepararTelaPosLoginFacebook();
								System.out.println("Bem vindo: " + user.getName() + "!");
								currentFacebookUser = user;
								// Only the Facebook id is recorded on this path; LoginComFacebook
								// is started only from the button login callback.
								ApplicationContext.setCurrentUserFacebookId(user.getId());
							}
						}
					});
			request.executeAsync();
		} else {

			prepararTelaUsuarioNaoLogado();
		}
	}

	public void callFacebookLogout(Context context) {
		Session session = Session.getActiveSession();
		// With no active session, one is created, made active and closed, so later
		// getActiveSession calls return a closed session instead of null.
		if (session != null) {

			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
				prepararTelaUsuarioNaoLogado();
			}
		} else {

			session = new Session(context);
			Session.setActiveSession(session);

			session.closeAndClearTokenInformation();
			prepararTelaUsuarioNaoLogado();
		}
		
		// The empty id marks the user as logged out before the user and trip list tasks reload.
		ApplicationContext.setCurrentUserFacebookId("");
		GetUser getUser = new GetUser();
		getUser.execute();
		
		CarregarListaViagensRealizadas carregarListaViagensRealizadas = new CarregarListaViagensRealizadas();
		carregarListaViagensRealizadas.execute();
		
	}

	/**
	 * Attached only to the button's open request; once the session opens it fetches /me and then
	 * logs in to the server.
	 */
	private class FacebookSessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {

			if (session.isOpened()) {

				/*
				 * make request to the /me API
				 */
				Request request = Request.newMeRequest(session,
						new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								if (user != null) {

									prepararTelaPosLoginFacebook();
									System.out.println("Bem vindo: "
											+ user.getName() + "!");
									currentFacebookUser = user;
									LoginComFacebook loginComFacebook = new LoginComFacebook();
									loginComFacebook.execute();
								}
							}
						});
				request.executeAsync();
			}
		}
	}

	/**
	 * Classe interna extendendo AsyncTask com codigo para fazer o login no
	 * servidor com a conta do Facebook.
	 * 
	 */
	private class LoginComFacebook extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {

			try {

				// Sends the device id, Facebook id, name, email property, access token and push
				// registration id; the server's user replaces currentUser.
				currentUser = HttpActions.loginFacebook(
						Utils.getDeviceId(HomeIuBus.this),
						currentFacebookUser.getId(),
						currentFacebookUser.getName(),
						(String) currentFacebookUser.getProperty("email"),
						Session.getActiveSession().getAccessToken(), 
						GCMUtils.getRegistrationId(HomeIuBus.this));

				Boolean shareLocation = currentUser.getCompartilharLocalizacao();

				// The share-location setting is stored as the text "true" or "false"; a null from
				// the server stores "true".
				Utils.putPref(SettingsActivity.KEY_SHARE_LOCATION,
						shareLocation != null ? shareLocation.toString() : String.valueOf(true),
						HomeIuBus.this);

			} catch (ClientProtocolException e) {
				// Each failure is only logged; currentUser keeps its earlier value and
				// onPostExecute still runs.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();

			} catch (XmlException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			// Runs after every attempt, failed or not, and publishes currentUser as it stands
			// before loading the trip list.
			ApplicationContext.setCurrentUserFacebookId(currentFacebookUser
					.getId());
			ApplicationContext.setCurrentUser(currentUser);

			CarregarListaViagensRealizadas carregarListaViagensRealizadas = new CarregarListaViagensRealizadas();
			carregarListaViagensRealizadas.execute();

		}
	}

	/**
	 * Retorna o nome desta activity, pois o método que a usa é a classe pai.
	 * 
	 * @return nome da activity.
	 */
	@Override
	public String getAnalyticsActivityName() {

		return ANALYTICS_ACTIVITY_NAME;
	}

}
