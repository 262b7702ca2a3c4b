/*
 * Shows the distance and duration of a finished trip, read from the launching intent's extras, and
 * offers to share it as text. onCreate fills the two values and onResume attaches the share
 * action. Back returns to the home screen instead of the previous activity.
 */
package com.garnovel.iubus.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovel.iubus.R;

/**
 * Activity that is shown when the passenger click to end its trip
 *
 */
public class ResultadoViagem extends MainActivity {

	private final static String ANALYTICS_ACTIVITY_NAME = "Resultado da Viagem";
	
	
	private TextView distanciaViagemValor;
	private TextView tempoViagemValor;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		int actionBarColor = this.getResources().getColor(R.color.action_bar_color);
		this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));
		this.getSupportActionBar().setDisplayShowTitleEnabled(true);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
		LayoutInflater inflaterView = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflaterView.inflate(R.layout.activity_resultado_viagem, null, false);
		mDrawerLayout.addView(contentView, 0);
		// Loads the bundled font and applies it only to the two headline texts.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/HanziPenSC-Bold.ttf");
		TextView textFimViagemParabens = (TextView) findViewById(R.id.textFimViagemParabens);  
		textFimViagemParabens.setTypeface(font);
		TextView textFimViagemCompletou = (TextView) findViewById(R.id.textFimViagemCompletou);  
		textFimViagemCompletou.setTypeface(font);
		
		distanciaViagemValor = (TextView) findViewById(R.id.textViewDistanciaViagemValor);
		tempoViagemValor = (TextView) findViewById(R.id.textViewTempoViagemValor);
		
		Bundle extras = getIntent().getExtras();
		// Both values arrive as strings. Without an extras bundle, the fields keep their layout
		// text.
		if(extras != null){
			tempoViagemValor.setText(extras.getString("tempo_viagem") + "min");
			// Integer division truncates: "2500" shows 2km and "999" shows 0km. A missing or
			// non-numeric value makes parseInt throw NumberFormatException.
			distanciaViagemValor.setText((Integer.parseInt(extras.getString("distancia_viagem"))/1000) + "km");
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Set on every resume. The new listener replaces the previous one, so repeated resumes do
		// not stack handlers.
		Button compartilhar = (Button)findViewById(R.id.shareButton);
		compartilhar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Names the trip's line that AvisoMap hands on in its extras.
				String shareBody = "Terminei minha viagem da linha " + getIntent().getStringExtra("linha") + " usando o #iubus";
				// A chooser lets the user pick any app that accepts plain text.
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       
    }
	
	/**
	 * Finishes this screen and opens HomeIuBus with FLAG_ACTIVITY_CLEAR_TOP. An existing home
	 * instance in the task is brought forward and everything above it is removed.
	 */
	@Override
	public void onBackPressed() { 
		finish();
		Intent i = new Intent(ResultadoViagem.this, HomeIuBus.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		
	}
	
	@Override
	public String getAnalyticsActivityName() {
		return ANALYTICS_ACTIVITY_NAME;
	}
	
}
