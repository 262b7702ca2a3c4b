/*
 * Lists the user's saved alerts (Aviso) and guides the choice of a bus line and direction for a
 * new one. On each resume, all alerts are reloaded into a CustomListAdapter, and a tap on a row
 * opens a context menu to view the alert in AvisoMap or remove it. The Prosseguir button checks
 * the input and connectivity, then ConsultaRotas fetches matching routes and offers them in a
 * chooser. The chosen route is passed to ConsultaTripDirections, which fetches that route's
 * directions, groups their labels and opens AvisoMap for the chosen one. The dialog, routes, trips
 * and tripsDistinct fields are written by the background tasks and read in their callbacks and
 * dialog listeners.
 */
package com.garnovel.iubus.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovel.iubus.R;
import com.garnovel.iubus.analytics.Analytics;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.listview.adapter.CustomListAdapter;
import com.garnovel.iubus.model.Aviso;
import com.garnovel.iubus.model.DirectionWrapper;
import com.garnovel.iubus.model.RouteWrapper;
import com.garnovel.iubus.utils.Utils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class EscolhaLinhaSentidoAviso extends MainActivity  implements OnItemClickListener {
	
	private static final int ACTIVITY_CREATE = 0;
	private static final int ACTIVITY_EDIT = 1;
	/**
	 * Item ids for the context menu, matched in onContextItemSelected; both items are added in
	 * group 0.
	 */
	private static final int ACTION_EDIT = 0;
	private static final int ACTION_DELETE = 1;
	private static final String ANALYTICS_ACTIVITY_NAME = "Escolha Linha - Aviso"; 
	
	/**
	 * Extra keys under which the chosen alert's fields are sent to AvisoMap in edit mode.
	 */
	public static final String KEY_ACTION_EDIT = "edit";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_LINHA = "linha";
	public static final String KEY_SHAPE_ID = "shapeId";	
	public static final String KEY_RAIO = "raio";
	
	private ProgressDialog dialog;
	private EditText numeroLinhaEditText;    
	/**
	 * Replaced by the result of getTripDirectionsByIdRoute, which may be null; it is checked
	 * before use in onPostExecute.
	 */
	private DirectionWrapper[] trips = new DirectionWrapper[2];
	private List<RouteWrapper> routes = new ArrayList<RouteWrapper>();
	/**
	 * Labels shown in the direction chooser, so a chooser position indexes this list directly.
	 */
	private List<String> tripsDistinct = new ArrayList<String>(); 
	private List<Aviso> avisoList = new ArrayList<Aviso>();
	private CustomListAdapter adapter;
	private ListView listView;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        
        int color = getResources().getColor(R.color.action_bar_color);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View contentView = inflater.inflate(R.layout.activity_escolher_linha_sentido_aviso,null, false);
        // Inserted at index 0 of the inherited mDrawerLayout, so it comes before that layout's
        // existing children.
        mDrawerLayout.addView(contentView, 0);
        
        //Setting font 
		Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/HanziPenSC-Bold.ttf");  
		// The lookup only works after the inflated content has been added to the drawer layout
		// above.
		TextView meusAvisos = (TextView)findViewById(R.id.label_meus_avisos);
		meusAvisos.setTypeface(customFont);
                
    }
	
    @Override
	protected void onStart() {
		super.onStart();
	}
    
    @Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {		
		String item = (String)parent.getItemAtPosition(position);
        Toast.makeText(this, item, Toast.LENGTH_SHORT).show();
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {		
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu info is an AdapterContextMenuInfo because the menu was registered on a
		// ListView, so its position indexes the adapter.
		AdapterContextMenuInfo aInfo = (AdapterContextMenuInfo) menuInfo;
		String title = ((Aviso) adapter.getItem(aInfo.position)).getLinha();
		menu.setHeaderTitle(title);
		menu.add(0, ACTION_EDIT, 0, "Ver Aviso");
		menu.add(0, ACTION_DELETE, 0, "Remover Aviso");
	}
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		boolean handled = false;
        
		// For viewing, the alert's coordinates, line, shape id (as a string) and radius are sent
		// with the edit flag set to true.
		switch (item.getItemId()) {
			case ACTION_EDIT: {
						handled = true;
						Intent i = new Intent(EscolhaLinhaSentidoAviso.this, AvisoMap.class);
						i.putExtra(KEY_ACTION_EDIT, true);
						i.putExtra(KEY_LATITUDE, ((Aviso)adapter.getItem(info.position)).getLatitude());
						i.putExtra(KEY_LONGITUDE, ((Aviso)adapter.getItem(info.position)).getLongitude());
						i.putExtra(KEY_LINHA, ((Aviso)adapter.getItem(info.position)).getLinha());
						i.putExtra(KEY_SHAPE_ID, ((Aviso)adapter.getItem(info.position)).getShapeId().toString());
						i.putExtra(KEY_RAIO, ((Aviso)adapter.getItem(info.position)).getRaio());
				        startActivity(i);
						break;
			}
			case ACTION_DELETE: {
				Log.d("teste", "removing item pos=" + info.position);
				Analytics.trackEvent("Aviso", "Deleção de aviso", "Aviso deletado");
				// Removes the row by its adapter position, then notifies the adapter so the list
				// is redrawn.
				adapter.remove(info.position);
				adapter.notifyDataSetChanged();
				handled = true;
				break;
			}
			// Any other item id is passed to the superclass, and its result is returned.
			default: { handled = super.onContextItemSelected(item); }
		}
		return handled;
	} 
                
    @Override
    public void onResume() {
    	super.onResume();
    	((EditText)findViewById(R.id.input_numero_linha)).setText("");
    	
    	listView = (ListView)findViewById(R.id.list_avisos);
    	// Reloaded on every resume, so alerts changed elsewhere show up when the user returns.
    	avisoList = Aviso.getAll();
    	
    	//Short click button
        listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				 // A short tap opens the same context menu as a long press, which depends on the
				 // registerForContextMenu call below.
				 adapterView.showContextMenuForChild(view);				 				 				 
			}
		});					        
        
    	adapter = new CustomListAdapter(this, avisoList);
	    listView.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	    registerForContextMenu(listView); 
	    
        // Listening to button Prosseguir
        Button buscarOnibus = (Button) findViewById(R.id.btn_prosseguir);        
        
        // Listening Prosseguir button click
        buscarOnibus.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
            	// Kept in a field because ConsultaRotas reads the same view's text again on its
            	// worker thread.
            	numeroLinhaEditText = (EditText)findViewById(R.id.input_numero_linha);
            	String numeroLinha = numeroLinhaEditText.getText().toString().trim(); 
            	// Trimmed input that is empty only shows a toast, and no request is made.
            	if(numeroLinha.isEmpty()) {
            		Context context = getApplicationContext();
            		CharSequence text = "Informe o número da linha";
            		int duration = Toast.LENGTH_LONG;

            		Toast mensagem = Toast.makeText(context, text, duration);
            		mensagem.show();
            	} else if(Utils.isConnectedToInternet(EscolhaLinhaSentidoAviso.this)) {
            		// The waiting dialog is kept in the shared field so that
            		// ConsultaRotas.onPostExecute can dismiss it.
            		dialog = Utils.exibirAguarde(EscolhaLinhaSentidoAviso.this, "Aguarde");
            		new ConsultaRotas().execute();
            	} else {
            		Context context = getApplicationContext();
            		CharSequence text = "Sem conexão de internet. Tente novamente mais tarde.";
            		int duration = Toast.LENGTH_LONG;

            		Toast mensagem = Toast.makeText(context, text, duration);
            		mensagem.show();                             		
            	}
            }
          });  
        
        
        
    }
    
    
    @Override
	protected void onPause() {
		super.onPause();
	}

    @Override
	public void onBackPressed() {
    	super.onBackPressed();        
        Intent launchNextActivity;
        launchNextActivity = new Intent(this, HomeIuBus.class);
        // CLEAR_TOP brings an existing HomeIuBus instance forward and closes the activities above
        // it.
        launchNextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchNextActivity);                
	}
           
         
    
    /**
     * Looks up routes by the typed number or name. On a ConnectException, routes keeps its
     * previous value, which is the empty initial list on a first search.
     */
    private class ConsultaRotas extends AsyncTask<Object, Object, Object> {
    	
		@Override
		protected Object doInBackground(Object... params) {
			String numeroOuNomeLinha = numeroLinhaEditText.getText().toString().trim();
			
			if(numeroOuNomeLinha.isEmpty()) {
        		Context context = getApplicationContext();
        		CharSequence text = "Informe o número da linha";
        		int duration = Toast.LENGTH_SHORT;

        		Toast mensagem = Toast.makeText(context, text, duration);
        		mensagem.show();
        	} else {
	        	try {
					routes = HttpActions.getRoutes(numeroOuNomeLinha);
				} catch (ConnectException e) {				
					e.printStackTrace();
				}
        	}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
	
			dialog.dismiss();
			// A null or empty result shows the not-found dialog instead of a chooser.
			if (routes != null && routes.size() >= 1) {
				
				//Popular a lista de rotas para apresentar os nomes ao usuário
				List<String> routeStrings = new ArrayList<String>();				
				for(RouteWrapper route : routes) {
					routeStrings.add(route.getRouteDesc());
				}
			    
			    Dialog d = new AlertDialog.Builder(EscolhaLinhaSentidoAviso.this, AlertDialog.THEME_HOLO_LIGHT)
		        	.setTitle("Escolha a Linha")		        	
					.setNegativeButton("Cancelar", null)
					.setItems(routeStrings.toArray(new String[routes.size()]), 
			            new DialogInterface.OnClickListener() { 
			               public void onClick(DialogInterface dlg, int position) {	
			                   Intent i = new Intent(EscolhaLinhaSentidoAviso.this, AvisoMap.class);
			                   dialog = Utils.exibirAguarde(EscolhaLinhaSentidoAviso.this, "Aguarde");
			                   // The chosen RouteWrapper goes to the next task as params[0].
			                   new ConsultaTripDirections().execute(routes.get(position));	        
			               }
			        }).create();
		      	  		      	  		      	  		      	  		      	  
			  d.show();	
				
			} else {
				Dialog d = new AlertDialog.Builder(EscolhaLinhaSentidoAviso.this, AlertDialog.THEME_HOLO_LIGHT)
	
		        	.setTitle("Não Encontrada")
		        	.setMessage("Nenhuma linha encontrada! Somente linhas do município do Rio de Janeiro disponíveis por enquanto.")
					.setPositiveButton("Ok", null)
					.create();
		
		      	  d.show();
		      	  
			}
		}
	}
    
    /**
     * Fetches the directions of the route passed as params[0] into trips; a ConnectException
     * leaves trips as it was.
     */
    private class ConsultaTripDirections extends AsyncTask<Object, Object, Object> {
    	
		@Override
		protected Object doInBackground(Object... route) {
			String routeShortName = null;
			
		    try {
				trips = HttpActions.getTripDirectionsByIdRoute(((RouteWrapper)route[0]).getRouteId());
				routeShortName = ((RouteWrapper)route[0]).getRouteShortName();
			} catch (ConnectException e) {				
				e.printStackTrace();
			}
        			
			return routeShortName;
		}
		
		@Override
		protected void onPostExecute(Object result) {
	
			dialog.dismiss();
			
			if (trips != null && trips.length >= 1) {
				// Must run before the chooser is built, since the tap listener below reads the
				// same list by position.
				tripsDistinct = getTripsDistinct();
				//criar janela perguntando o sentido 
			  Dialog d = new AlertDialog.Builder(EscolhaLinhaSentidoAviso.this, AlertDialog.THEME_HOLO_LIGHT)
	
		        	.setTitle("Escolha o Sentido")
		        	.setNegativeButton("Cancelar", null)
					.setItems(tripsDistinct.toArray(new String[tripsDistinct.size()]), 
			            new DialogInterface.OnClickListener() { 
			               public void onClick(DialogInterface dlg, int position) { 
			            	  Intent i = new Intent(EscolhaLinhaSentidoAviso.this, AvisoMap.class);
			            	  List<DirectionWrapper> tripsSelect = new ArrayList<DirectionWrapper>();
			            	  // Gathers every trip whose label equals the chosen one; at least one
			            	  // matches when trips is unchanged, because each label came from a
			            	  // trip.
			            	  for(DirectionWrapper trip : trips) {
			            		  if(trip.toString().equals(tripsDistinct.get(position))) {
			            			  tripsSelect.add(trip);			 			            			  
			            		  }			            		  
			            	  }
			            	  // The full selection is shared through ApplicationContext, and only
			            	  // the first match's shape id and label go in the extras, under the
			            	  // same keys as KEY_SHAPE_ID and KEY_LINHA.
			            	  ApplicationContext.setCurrentTripsSelect(tripsSelect); 
			            	  i.putExtra("shapeId", tripsSelect.get(0).getShapeId());
        					  i.putExtra("linha", tripsSelect.get(0).toString());
			                  startActivity(i);	   
			               }
			        }).create();
		      	  		      	  		      	  		      	  		      	  
			  d.show();
			  				
				
			} else {
				Dialog d = new AlertDialog.Builder(EscolhaLinhaSentidoAviso.this, AlertDialog.THEME_HOLO_LIGHT)
	
		        	.setTitle("Não Encontrada")
		        	.setMessage("Nenhuma linha encontrada! Somente linhas do município do Rio de Janeiro disponíveis por enquanto.")
					.setPositiveButton("Ok", null)
					.create();
		
				d.show();
				
			}		
			
		}
		
	}
        
    /**
     * Drops only consecutive repeats of a label by comparing each trip with the one before it, so
     * the trips are assumed to be grouped by label. Example: labels A, A, B give A, B, while A, B,
     * A stay A, B, A.
     */
    private List<String> getTripsDistinct() {
    	List<String> tripsDistinct = new ArrayList<String>();
    	String oldTripHeadSign = "";
    	for (DirectionWrapper trip : trips) {
			String newTripHeadSign = trip.toString();	  			
  			if(!newTripHeadSign.equals(oldTripHeadSign)) {
  	  			tripsDistinct.add(newTripHeadSign);  	  			
  	  		}  			
  			oldTripHeadSign = newTripHeadSign;
  		}
    	
    	return tripsDistinct;
    }
    
    

    /**
     * @return the analyticsActivityName
     */
    @Override
    public String getAnalyticsActivityName() {
    	// Name under which the analytics code reports this screen.
    	return ANALYTICS_ACTIVITY_NAME;
    }
        
}
