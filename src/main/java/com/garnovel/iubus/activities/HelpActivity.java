/*
 * Shows a help screen whose background image is chosen by an int extra under KEY_HELP_ACTIVITY.
 * The value 1 selects the bus-catching image and 2 selects the alert image. Any other value,
 * including HELP_ACTIVITY_HOME, keeps the layout's own background. dismiss closes the screen, and
 * its View parameter fits the signature a layout onClick handler needs.
 */
package com.garnovel.iubus.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnovel.iubus.R;

public class HelpActivity extends FragmentActivity {

	public static final String KEY_HELP_ACTIVITY = "help_activity";
	public static final int HELP_ACTIVITY_PEGAR_ONIBUS = 1;
	public static final int HELP_ACTIVITY_AVISO = 2;
	public static final int HELP_ACTIVITY_HOME = 3;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_help);
	    
	    
	    RelativeLayout layoutHelpScreen = (RelativeLayout)findViewById(R.id.layout_help_screen);
	    
	    Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/HanziPenSC-Bold.ttf");
	    
	    TextView textViewAjuda = (TextView)findViewById(R.id.label_ajuda);
	    textViewAjuda.setTypeface(customFont);
	    
	    Bundle extras = getIntent().getExtras();
	    if(extras != null) {
	    	// getInt returns 0 when the key is missing, which falls to the default case.
	    	int action = extras.getInt(KEY_HELP_ACTIVITY);
	    	switch (action) {
			case HELP_ACTIVITY_PEGAR_ONIBUS: {
				layoutHelpScreen.setBackgroundResource(R.drawable.help_screen_pegar_onibus);				
				break;
			}
			case HELP_ACTIVITY_AVISO: {
				layoutHelpScreen.setBackgroundResource(R.drawable.help_screen_aviso);				
				break;
			}				
			default:
				break;
			}
	    }    
	}
	
	public void dismiss(View v) {
		finish();
	}
			
}
