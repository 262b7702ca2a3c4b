/*
 * Shows clustered bus stops near the camera and opens the route list of a tapped stop. onCreate
 * adds the layout to the drawer and locks portrait. It centres the camera on the device location,
 * or on fixed coordinates when none is known, and installs a camera listener. A camera move that
 * qualifies starts GetStops, which fetches the stops near the camera target in the background into
 * stops. On success, onPostExecute indexes them in mapStopsJaNoCluster and calls setUpClusterer,
 * which wires the cluster listeners and replaces the cluster items with one PontoOnibusMapa per
 * stop. Tapping a stop's info window passes its title and stop id to LinhasDeUmPonto.
 */
package com.garnovel.iubus.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.garnovel.iubus.R;
import com.garnovel.iubus.httpActions.HttpActions;
import com.garnovel.iubus.model.PontoOnibusMapa;
import com.garnovel.iubus.model.StopWrapper;
import com.garnovel.iubus.model.VehicleWrapper;
import com.garnovel.iubus.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapaPontosOnibus extends MainActivity implements ClusterManager.OnClusterClickListener<PontoOnibusMapa>,
        ClusterManager.OnClusterInfoWindowClickListener<PontoOnibusMapa>, ClusterManager.OnClusterItemClickListener<PontoOnibusMapa>, ClusterManager.OnClusterItemInfoWindowClickListener<PontoOnibusMapa> {


    /**
     * Replaced by each successful GetStops fetch, then read by setUpClusterer and the indexing
     * helper.
     */
    private List<StopWrapper> stops = new ArrayList<StopWrapper>();
    /**
     * The key is the latitude string followed by the longitude string, so -22.9 and -43.2 give
     * "-22.9-43.2". Entries build up across fetches, and a stop at the same coordinates overwrites
     * the earlier one.
     */
    private Map<String, StopWrapper> mapStopsJaNoCluster = new ConcurrentHashMap<String, StopWrapper>();
    /**
     * Holds the plain markers created by addMarkerToMap, which are kept apart from the cluster
     * manager.
     */
    private List<Marker> markersStops = new ArrayList<Marker>();
    private List<VehicleWrapper> vehicles;
    private static final String ANALYTICS_ACTIVITY_NAME = "Mapa de Pontos de Onibus";


    GoogleMap map;

    private ProgressDialog dialog;

    /**
     * These keys match the extras that LinhasDeUmPonto reads in onCreate.
     */
    public static final String KEY_STOP_ID = "stopId";
    public static final String KEY_LINHA = "descricaoLinha";


    private ClusterManager<PontoOnibusMapa> mClusterManager;
    /**
     * Set by the anonymous click listeners installed in setUpClusterer.
     */
    private Cluster<PontoOnibusMapa> clickedCluster;
    private PontoOnibusMapa clickedClusterItem;
    private Marker mainMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        int actionBarColor = getResources().getColor(R.color.action_bar_color);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_busca_pontos_map, null, false);
        mDrawerLayout.addView(contentView, 0);


        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();


        map.setMyLocationEnabled(true);

        //Obtem a localização atual para focar a câmera
        LatLng latlonLocation;

        // When no location is available the camera falls back to fixed coordinates.
        Location loc = Utils.getLocalizacaoCorrente(this);
        if (loc == null) {
            latlonLocation = new LatLng(-22.923289, -43.202629);
        } else {
            latlonLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
        }


        map.moveCamera(CameraUpdateFactory.newLatLng(latlonLocation));
        // Moves to the target first, then animates the zoom to street level.
        map.animateCamera(CameraUpdateFactory.zoomTo(18));

        // Created before the camera listener is installed, because that listener forwards every
        // change to it.
        mClusterManager = new ClusterManager<PontoOnibusMapa>(this, map);


        // The first camera change always fetches. Later ones fetch only when the target is more
        // than 300 m from where the last fetch was made. Two moves of 200 m each therefore fetch
        // once.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                mClusterManager.onCameraChange(cameraPosition);
                if (lastCameraPosition != null) {
                    float[] distance = new float[2];

                    Location.distanceBetween(lastCameraPosition.target.latitude, lastCameraPosition.target.longitude,
                            cameraPosition.target.latitude, cameraPosition.target.longitude, distance);

                    // distance[0] is the straight-line distance in metres between the last fetch
                    // point and the new target.
                    if (distance[0] > 300) {
                        if (Utils.isConnectedToInternet(MapaPontosOnibus.this)) {
                            new GetStops().execute(cameraPosition);
                            // Updated only when a fetch actually starts, so a move made while
                            // offline keeps the old reference point and the next move retries.
                            lastCameraPosition = cameraPosition;

                        } else {
                            Toast.makeText(getApplicationContext(), "Sem conexão de internet. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                        }
                    }


                } else {

                    // The first camera change has no reference point, so it fetches as long as a
                    // connection exists.
                    if (Utils.isConnectedToInternet(MapaPontosOnibus.this)) {
                        new GetStops().execute(cameraPosition);
                        lastCameraPosition = cameraPosition;

                    } else {
                        Toast.makeText(getApplicationContext(), "Sem conexão de internet. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                    }
                }

                mClusterManager.onCameraChange(cameraPosition);
            }

        });


    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public String getAnalyticsActivityName() {
        return ANALYTICS_ACTIVITY_NAME;
    }

    /**
     * Indexes the current stops by their coordinate string and does nothing when stops is null.
     */
    private void adicionaStopsHashMap() {
        if (this.stops != null) {
            for (StopWrapper stop : stops) {
                mapStopsJaNoCluster.put(stop.getStopLat().toString() + stop.getStopLon().toString(), stop);
            }
        }
    }


    /**
     * Turns each stop into a standalone marker whose title is the name and whose snippet is the
     * description.
     */
    private void createStopsOnMap() {
        if (this.stops != null) {
            for (StopWrapper stop : stops) {
                this.addMarkerToMap(new LatLng(stop.getStopLat(), stop.getStopLon()), stop.getStopSequence(), stop.getStopName(), stop.getStopDesc());
            }
        }
    }


    /**
     * The camera position that last started a fetch. It is null until the first one.
     */
    private CameraPosition lastCameraPosition;

    public void addMarkerToMap(LatLng latLng, Integer shape_pt_sequence, String stopName, String stopDescription) {
        Marker marker = this.map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ponto_maior))
                .position(latLng).title(stopName).snippet(stopDescription));
        markersStops.add(marker);
    }

    /**
     * Returns the name alone when the description is null or only whitespace; otherwise "name
     * (description)". For example "Central" with "Platform 2" gives "Central (Platform 2)", while
     * a description of "  " gives just "Central".
     */
    public String getTitleLinha(final PontoOnibusMapa item) {
        String title;
        if ((item.getDescricao() != null && item.getDescricao().trim().isEmpty()) || item.getDescricao() == null) {
            title = item.getNome();
        } else {
            title = item.getNome() + " (" + item.getDescricao() + ")";
        }
        return title;
    }


    /**
     * Runs after every successful fetch. It routes the map's marker clicks and info-window clicks
     * to the cluster manager. The anonymous listeners set later replace this activity for cluster
     * clicks and item clicks: they record what was clicked and return false, so the click is not
     * consumed.
     */
    private void setUpClusterer() {

        mClusterManager.setRenderer(new MyClusterRenderer(this, map, mClusterManager));


        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        map.setOnInfoWindowClickListener(mClusterManager);
        // Info windows for single-stop markers use the custom adapter.
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new MyCustomAdapterForItems());
        map.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);

        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<PontoOnibusMapa>() {
            @Override
            public boolean onClusterClick(Cluster<PontoOnibusMapa> cluster) {
                clickedCluster = cluster;
                return false;
            }
        });


        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<PontoOnibusMapa>() {

            @Override
            public boolean onClusterItemClick(PontoOnibusMapa item) {
                clickedClusterItem = item;
                return false;
            }

        });


        map.setOnMarkerClickListener(mClusterManager);

        //limpa o ClusterManager
        mClusterManager.clearItems();

        addPontosOnCluster();

    }

    /**
     * Builds one cluster item per stop from its id, name, description and coordinates; a null list
     * adds nothing.
     */
    private void addPontosOnCluster() {
        if (stops != null) {
            for (StopWrapper s : stops) {

                PontoOnibusMapa itemcluster = new PontoOnibusMapa(s.getStopId(), s.getStopName(), s.getStopDesc(), s.getStopLat(), s.getStopLon());
                mClusterManager.addItem(itemcluster);
            }
        }


    }

    /**
     * Returns the same view, inflated once per adapter, for every marker. A non-null getInfoWindow
     * result becomes the whole window, so getInfoContents is not used.
     */
    public class MyCustomAdapterForClusters implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView = MapaPontosOnibus.this.getLayoutInflater().inflate(R.layout.activity_help, null);

        MyCustomAdapterForClusters() {
        }

        @Override
        public View getInfoWindow(final Marker marker) {

            return myContentsView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * Works like the cluster adapter and is the one installed for single-stop markers in
     * setUpClusterer.
     */
    public class MyCustomAdapterForItems implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView = MapaPontosOnibus.this.getLayoutInflater().inflate(R.layout.activity_help, null);

        MyCustomAdapterForItems() {
        }

        @Override
        public View getInfoWindow(final Marker marker) {
            return myContentsView;

        }

        @Override
        public View getInfoContents(Marker marker) {

            return null;
        }


    }

    @Override
    public boolean onClusterClick(Cluster<PontoOnibusMapa> cluster) {
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<PontoOnibusMapa> cluster) {

    }

    /**
     * Opens the route list for the stop whose info window was tapped, passing the same title the
     * marker shows.
     */
    @Override
    public void onClusterItemInfoWindowClick(PontoOnibusMapa item) {
        Intent intent = new Intent(MapaPontosOnibus.this, LinhasDeUmPonto.class);
        String linha = this.getTitleLinha(item);
        intent.putExtra(KEY_LINHA, linha);
        intent.putExtra(KEY_STOP_ID, item.getStopId());
        startActivity(intent);
    }

    @Override
    public boolean onClusterItemClick(PontoOnibusMapa item) {
        return false;
    }


    /**
     * Draws each single stop with the stop icon, the title from getTitleLinha and a snippet
     * inviting a tap for details.
     */
    class MyClusterRenderer extends DefaultClusterRenderer<PontoOnibusMapa> {
        public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<PontoOnibusMapa> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(PontoOnibusMapa item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);
            markerOptions
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ponto_maior))
                    .position(item.getPosition())
                    .title(getTitleLinha(item))
                    .snippet("Clique aqui para maiores informacões");
        }

        @Override
        protected void onClusterItemRendered(PontoOnibusMapa clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
        }
    }

    //Get Pontos de ônibus próximo-----------------------------------------------------------

    private class GetStops extends AsyncTask {

        /**
         * params[0] is the CameraPosition whose target is searched. Returns true on success; on
         * IOException it returns false and leaves stops unchanged.
         */
        @Override
        protected Object doInBackground(Object... params) {
            try {
                stops = HttpActions.getStopsNearest(String.valueOf(((CameraPosition) params[0]).target.latitude), String.valueOf(((CameraPosition) params[0]).target.longitude));
            } catch (IOException e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {

            // The index and the clusters are refreshed only when the fetch succeeded.
            if ((Boolean) result) {
                MapaPontosOnibus.this.adicionaStopsHashMap();
                MapaPontosOnibus.this.setUpClusterer();

            }
        }
    }

    //FIM: Get Pontos de ônibus próximo-----------------------------------------------------

}
