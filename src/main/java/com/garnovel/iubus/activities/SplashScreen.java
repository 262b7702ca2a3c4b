/*
 * Startup screen. onCreate starts crash reporting, stops the location-logging service and starts
 * AvisoService. It also registers for push messages, logs in by device id when no Facebook session
 * is open and starts loading completed trips. After two seconds on screen it opens the help
 * slideshow on the first launch, or HomeIuBus otherwise.
 */
package com.garnovel.iubus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.Session;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.garnovel.iubus.R;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.CarregarListaViagensRealizadas;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.model.UsuarioWrapper;
import com.garnovel.iubus.services.AvisoService;
import com.garnovel.iubus.services.LogLocalizacaoGeograficaService;
import com.garnovel.iubus.utils.GCMUtils;
import com.garnovel.iubus.utils.Utils;
import com.splunk.mint.Mint;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Activity that shows a splashscreen before the app. Also, put some services in background
 *
 */
public class SplashScreen extends Activity
{
	/**
	 * Milliseconds the splash stays visible before navigating.
	 */
	private final int DURACAO_DA_TELA  = 2000;
	private SharedPreferences prefs;
	private final Handler handler = new Handler();
	Session currentSession;
	private static GoogleAnalyticsTracker tracker;
	
    /** Chamado quando a activity é iniciada pela primeira vez. */    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Mint.initAndStartSession(SplashScreen.this, "YOUR_MINT_API_KEY");   	
    	
    	Intent serviceLogLocalizacaoGeografica =  new Intent(this, LogLocalizacaoGeograficaService.class);
    	stopService(serviceLogLocalizacaoGeografica);
    	
    	Intent serviceCheckAviso =  new Intent(this, AvisoService.class);
    	startService(serviceCheckAviso);
    	
    	GCMUtils.registerInGCM(getApplicationContext());
    	
    	loginSeNecessario();
    	
    	new CarregarListaViagensRealizadas().execute();
    }
    
    @Override
	public void onResume(){
    	super.onResume();
    	// Posted on every resume and removed on pause, so only a splash still on screen
    	// navigates.
    	handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				// getPreferences is private to this activity, so the first-launch flag lives only
				// in this activity's preference file.
				prefs = getPreferences(Context.MODE_PRIVATE);
				// commit writes the flag synchronously before navigating. On the first launch the
				// splash is not finished, so if it resumes again the flag is false and the next
				// run goes home.
				if(prefs.getBoolean("firstLaunchApp", true)){  
				    // Mark this entry in the preferences 
					prefs.edit().putBoolean("firstLaunchApp", false).commit();
					SplashScreen.this.startActivity(new Intent(getApplicationContext(), ScreenSlidePagerHelpActivity.class));
				}else{
					Intent minhaAcao = new Intent(SplashScreen.this, HomeIuBus.class);
					SplashScreen.this.startActivity(minhaAcao);
					SplashScreen.this.finish();
				}
			}
		}, DURACAO_DA_TELA);
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// The null token removes every pending callback, which cancels the delayed navigation if
    	// the splash leaves the screen within the two seconds.
    	handler.removeCallbacksAndMessages(null);
    }
    
    private void loginSeNecessario() {
        // Log in by device id when there is no open Facebook session
    	currentSession = Session.getActiveSession();
    	if (currentSession == null || !currentSession.isOpened()) {
    		new LoginSemFacebook().execute();
    	}
    }
    
	/**
	 * Logs in with the device id and the GCM registration id off the UI thread and stores the
	 * returned user in ApplicationContext. Network failures are printed and leave the current user
	 * unchanged.
	 */
	private class LoginSemFacebook extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				UsuarioWrapper user = HttpActions.login(Utils.getDeviceId(SplashScreen.this), GCMUtils.getRegistrationId(SplashScreen.this));
				ApplicationContext.setCurrentUser(user);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {	
			
		}
	}	
}
