/*
 * Shows the current user's friends as photo markers on a map, grouped into clusters. When online,
 * onCreate starts GetFacebookFriends, which loads the friend list and one profile photo per friend
 * off the UI thread and then schedules a repeating timer. Its onPostExecute builds the cluster
 * manager and the markers. Each timer tick repeats the cycle: clear items, reload the list and
 * photos on the timer thread, then rebuild the markers on the UI thread. listFriendUserWrapper and
 * listFriendPhotos are shared between these threads and must stay index-aligned, because
 * addFriends pairs them by position.
 */
package com.garnovel.iubus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.garnovel.iubus.R;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.model.AmigoMapa;
import com.garnovel.iubus.model.UserFriendWrapper;
import com.garnovel.iubus.utils.MultiDrawable;
import com.garnovel.iubus.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that shows a cluster of friends
 */
public class MeusAmigos extends MainActivity implements
        ClusterManager.OnClusterClickListener<AmigoMapa>,
        ClusterManager.OnClusterInfoWindowClickListener<AmigoMapa>,
        ClusterManager.OnClusterItemClickListener<AmigoMapa>,
        ClusterManager.OnClusterItemInfoWindowClickListener<AmigoMapa> {

	private final static String ANALYTICS_ACTIVITY_NAME = "Mapa Meus Amigos";
	/**
	 * Both the delay before the first refresh and the interval between refreshes, in milliseconds.
	 * A value of 30000 means friend positions are reloaded every 30 seconds after the first load.
	 */
	private final static int TEMPO_ATUALIZACAO_POSICAO_AMIGOS = 30000;
	
	/**
	 * Wait dialog shown only while the first load runs and dismissed in
	 * GetFacebookFriends.onPostExecute. It stays null when onCreate found no connection.
	 */
	private ProgressDialog dialog;
    private Random mRandom = new Random(1984);
    private final Handler mHandler = new Handler();
    GoogleMap map;
    /**
     * Recreated on every marker rebuild by createMarkerFriends. It is null until the first
     * successful load, which is why removeMarkersFriends checks it.
     */
    private ClusterManager<AmigoMapa> mClusterManager;
    private List<UserFriendWrapper> listFriendUserWrapper;
    /**
     * Holds the photo for the friend at the same index in listFriendUserWrapper. Entries may be
     * null when a download failed.
     */
    List<Bitmap> listFriendPhotos = new ArrayList<Bitmap>();
    /**
     * Daemon timer (constructed with true), so its thread does not keep the process alive. It is
     * cancelled in onDestroy, and scheduling on it after that throws IllegalStateException.
     */
    private Timer timerUpdateFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
		
		int actionBarColor = this.getResources().getColor(R.color.action_bar_color);
		this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);					
		LayoutInflater inflaterView = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflaterView.inflate(R.layout.activity_meus_amigos, null, false);		
		// The inflated screen is inserted at index 0 of the drawer layout inherited from
		// MainActivity, so it sits beneath the drawer views.
		mDrawerLayout.addView(contentView, 0);

		timerUpdateFriends=  new Timer(true);

        // The camera starts at fixed coordinates with zoom 10, before any friend position is
        // known.
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		LatLng cur_Latlng = new LatLng(-22.949545, -43.190590);		
		map.moveCamera(CameraUpdateFactory.newLatLng(cur_Latlng));
		map.animateCamera(CameraUpdateFactory.zoomTo(10));
		// Without a connection only a toast is shown: no load starts and the refresh timer is
		// never scheduled.
		if(Utils.isConnectedToInternet(this)){
			dialog = Utils.exibirAguarde(this, "Aguarde");
	        new GetFacebookFriends().execute();
		}else{
			Toast toast = Toast.makeText(getApplicationContext(), "Sem conexão de internet. Tente novamente mais tarde.", Toast.LENGTH_LONG);
			toast.show();
		}
    }
    
	/**
	 * Runs updateFriendsOnMap on the timer's background thread, first after 30 seconds and then
	 * every 30 seconds. It is called once, from GetFacebookFriends, after the first load.
	 */
	private void initializeTimerUpdateFriends(){
	    timerUpdateFriends.scheduleAtFixedRate(new TimerTask() {

	        @Override
	        public void run() {
	            updateFriendsOnMap();
	        }
	    }, TEMPO_ATUALIZACAO_POSICAO_AMIGOS, TEMPO_ATUALIZACAO_POSICAO_AMIGOS);		
	}
	
	/**
	 * Runs on the timer thread. Both marker steps post work to the UI thread, while
	 * getFriendsOnServer blocks here on network calls. So the clear runs during the reload and the
	 * rebuild is queued after it. A tick without a connection does nothing and leaves the old
	 * markers in place.
	 */
	private void updateFriendsOnMap() {
		if(Utils.isConnectedToInternet(this)){
			removeMarkersFriends();
			getFriendsOnServer();
			createMarkerFriends();
		}
	}
	
	/**
	 * Posts the clear to the UI thread, because cluster items belong to the map, which is only
	 * touched there.
	 */
	private void removeMarkersFriends(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mClusterManager != null){
					mClusterManager.clearItems();
				}
			}
		});
	}
	
    @Override
    protected void onResume() {
       super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops future refreshes. A first load still running then gets IllegalStateException when
    	// it schedules the timer, and GetFacebookFriends ignores it.
    	timerUpdateFriends.cancel();
    }	

    /**
     * Draws profile photos inside markers (using IconGenerator).
     * When there are multiple people in the cluster, draw multiple photos (using MultiDrawable).
     */
    private class PersonRenderer extends DefaultClusterRenderer<AmigoMapa> {
        /**
         * Two generators: one wraps the single-photo ImageView, the other the multi_profile layout
         * used for groups.
         */
        private final IconGenerator mIconGenerator = new IconGenerator(getApplicationContext());
        private final IconGenerator mClusterIconGenerator = new IconGenerator(getApplicationContext());
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        public PersonRenderer() {
            super(getApplicationContext(), map, mClusterManager);

            View multiProfile = getLayoutInflater().inflate(R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);

            mImageView = new ImageView(getApplicationContext());
            // Side of the square single-person icon, also reused as the size of each photo inside
            // a group icon.
            mDimension = (int) getResources().getDimension(R.dimen.custom_profile_image);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(AmigoMapa person, MarkerOptions markerOptions) {
            // Draw a single person.
            // Set the info window to show their name.
            mImageView.setImageBitmap(person.profilePhoto);
            // makeIcon renders the generator's current content view, so the photo must be set
            // before it. The title and snippet fill the info window that opens on tap, because
            // onClusterItemClick returns false.
            Bitmap icon = mIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(person.name).snippet(person.dataHora);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<AmigoMapa> cluster, MarkerOptions markerOptions) {
            // Draw multiple people.
            // Note: this method runs on the UI thread.
            List<Drawable> profilePhotos = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
            // Every photo is drawn at the single-marker size, and MultiDrawable arranges up to
            // four of them inside these bounds.
            int width = mDimension;
            int height = mDimension;

            for (AmigoMapa p : cluster.getItems()) {
                // Draw 4 at most.
                if (profilePhotos.size() == 4) break;
                Drawable drawable = new BitmapDrawable(getResources(), p.profilePhoto);
                drawable.setBounds(0, 0, width, height);
                profilePhotos.add(drawable);
            }
            MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
            multiDrawable.setBounds(0, 0, width, height);

            mClusterImageView.setImageDrawable(multiDrawable);
            // The label is the full group size, not the number of photos drawn: a group of 7 shows
            // four photos and the text 7.
            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster only when it holds more than one person.
            return cluster.getSize() > 1;
        }
    }   
    
	/**
	 * Rebuilds all markers on the UI thread. It clears the old manager's items and every map
	 * marker, creates a fresh manager and renderer, points the map's camera, marker and
	 * info-window listeners at it, adds the current friends and clusters them. PersonRenderer must
	 * be created after mClusterManager is assigned, because its constructor passes that field to
	 * the base renderer.
	 */
	protected void createMarkerFriends() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mClusterManager != null){
					mClusterManager.clearItems();
					map.clear();
				}

				mClusterManager = new ClusterManager<AmigoMapa>(MeusAmigos.this, map);
				mClusterManager.setRenderer(new PersonRenderer());
				map.setOnCameraChangeListener(mClusterManager);
				map.setOnMarkerClickListener(mClusterManager);
				map.setOnInfoWindowClickListener(mClusterManager);
				mClusterManager.setOnClusterClickListener(MeusAmigos.this);
				mClusterManager.setOnClusterInfoWindowClickListener(MeusAmigos.this);
				mClusterManager.setOnClusterItemClickListener(MeusAmigos.this);
				mClusterManager.setOnClusterItemInfoWindowClickListener(MeusAmigos.this);
				
				addFriends();
				// Items added above are only drawn once cluster() recomputes the groups.
				mClusterManager.cluster();
			}
		});

	}
    
	/**
	 * Pairs each friend with the photo at the same index, so it relies on getFriendsOnServer
	 * having filled listFriendPhotos in step with the list. A null list adds nothing.
	 */
	private void addFriends() {
		if(listFriendUserWrapper != null){
			for(int i=0; i<listFriendUserWrapper.size(); i++){	
				mClusterManager.addItem(new AmigoMapa(new LatLng(listFriendUserWrapper.get(i).getUltimaLat(),  
		    			listFriendUserWrapper.get(i).getUltimaLon()), 
		    			listFriendUserWrapper.get(i).getNome(), 
		    			listFriendUserWrapper.get(i).getDataHoraUltimaPos(), listFriendPhotos.get(i)) );
			}    
		}

	}
	
	private void centerMapOnFriends(){
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (UserFriendWrapper friend : listFriendUserWrapper) {
		    b.include(new LatLng(friend.getUltimaLat(), friend.getUltimaLon()));
		}
		LatLngBounds bounds = b.build();
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
		map.setOnCameraChangeListener(null);		
	}

	@Override
	public void onClusterItemInfoWindowClick(AmigoMapa item) {
		
	}

	/**
	 * Returning false lets the cluster manager apply its default behaviour: opening the info
	 * window with the name and time set by the renderer.
	 */
	@Override
	public boolean onClusterItemClick(AmigoMapa item) {
		return false;
	}

	@Override
	public void onClusterInfoWindowClick(Cluster<AmigoMapa> cluster) {
		
	}

	/**
	 * Returning true consumes the tap on a group, so the default marker behaviour does not run.
	 */
	@Override
	public boolean onClusterClick(Cluster<AmigoMapa> cluster) {
		return true;
	}

	/**
	 * Blocking network work, run off the UI thread by GetFacebookFriends and by the timer. If the
	 * friend fetch itself throws, the exception is printed and the previous list and photos stay
	 * as they were.
	 */
	public void getFriendsOnServer() {
    	try {
    		listFriendUserWrapper = HttpActions.getFacebookFriends(ApplicationContext.getCurrentUserFacebookId());
    		
    		// Photos must stay index-aligned with the freshly loaded friend list
    		listFriendPhotos.clear();
            for (UserFriendWrapper friend : listFriendUserWrapper) {
                // A photo that fails to load is stored as null, so the lists stay aligned.
                Bitmap photo = null;
                try {
                    photo = getFacebookProfilePicture(friend.getIdFacebook());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                listFriendPhotos.add(photo);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    }
    
    /**
     * Downloads the small profile picture for the given id from the public Graph picture endpoint
     * and decodes it. BitmapFactory returns null when the data cannot be decoded, and connection
     * errors propagate as IOException.
     */
    public static Bitmap getFacebookProfilePicture(String userID) throws IOException{
        URL imageURL = new URL("https://graph.facebook.com/" + userID + "/picture?type=small");
        Bitmap bitmap = BitmapFactory.decodeStream(imageURL.openConnection().getInputStream());
        return bitmap;
    }

	@Override
	public String getAnalyticsActivityName() {
		return ANALYTICS_ACTIVITY_NAME;
	}
	
	/**
	 * First load: fetches friends and photos in the background, then shows either the markers or a
	 * message on the UI thread.
	 */
	private class GetFacebookFriends extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			getFriendsOnServer();
			try {
				// Scheduled only after the first fetch returns, so the first timer tick comes 30
				// seconds after the list arrived.
				initializeTimerUpdateFriends();
			} catch (IllegalStateException e) {
				// The screen was closed meanwhile and onDestroy already cancelled the timer.
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Nothing to show once the screen was left during the load.
			if (isFinishing()) return;
			dialog.dismiss();
			// Markers are built only for a non-empty list. A null list, left by a failed fetch,
			// and an empty one both show the same message.
			if(listFriendUserWrapper != null && listFriendUserWrapper.size() > 0){
				createMarkerFriends();
			}else{
	    		Toast toast = Toast.makeText(getApplicationContext(), "Nenhum amigo foi encontrado", Toast.LENGTH_LONG);
	    		toast.show();
			}
		}
	}
}
