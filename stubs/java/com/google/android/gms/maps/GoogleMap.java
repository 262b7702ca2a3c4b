// Stand-in for the Google Maps Android API v2 GoogleMap: a renderer stand-in that draws nothing but
// keeps the camera and what was put on the map, for tests to read and tap.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final String TAG = "GoogleMap";
    private static final int DEFAULT_ANIMATION_MS = 1000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private Runnable animation;
    private CancelableCallback animationCallback;

    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    private LocationListener locationListener;
    private Location myLocation;

    GoogleMap(Context context) {
        this.context = context;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Applies at once; the camera-change listener hears of it on the main looper. */
    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        final CameraPosition moved = apply(update);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportCamera(moved);
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    /** Applies when the animation ends; a later move or animation cancels it first. */
    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // A zero or negative duration is accepted and simply posts at once, where the SDK throws
        // IllegalArgumentException for it.
        cancelAnimation();
        animationCallback = callback;
        animation = new Runnable() {
            @Override
            public void run() {
                animation = null;
                animationCallback = null;
                reportCamera(apply(update));
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        // The camera jumps once, when the delay is over; until then getCameraPosition gives the
        // old camera and the listener hears nothing, unlike the SDK's gradual move.
        mainHandler.postDelayed(animation, durationMs);
    }

    private void cancelAnimation() {
        if (animation == null) {
            return;
        }
        mainHandler.removeCallbacks(animation);
        CancelableCallback callback = animationCallback;
        animation = null;
        animationCallback = null;
        if (callback != null) {
            callback.onCancel();
        }
    }

    private CameraPosition apply(CameraUpdate update) {
        camera = update.apply(camera, context.getResources().getDisplayMetrics());
        return camera;
    }

    private void reportCamera(CameraPosition position) {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Follows the GPS and network providers while enabled. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled && locationListener == null) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    if (myLocationChangeListener != null) {
                        myLocationChangeListener.onMyLocationChange(location);
                    }
                }
            };
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    Log.w(TAG, "no location from " + provider + ": " + e);
                }
            }
        } else if (!enabled && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
            myLocation = null;
        }
    }

    /** The latest fix while my-location is enabled, else null. */
    public Location getMyLocation() {
        return myLocation;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    /** Test hook: the markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test hook: the polylines now on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Test hook: the circles now on the map, oldest first. */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /** Test hook: a tap on a marker; returns whether the marker-click listener consumed it. */
    public boolean clickMarker(Marker marker) {
        // When nothing consumes the tap, no info window opens and the camera stays put, unlike the
        // SDK's default.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Test hook: a tap on a marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
