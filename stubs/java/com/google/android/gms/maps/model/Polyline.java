// Stand-in for the Google Maps Android API v2 Polyline: a line kept on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> drawnOn;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline; drawnOn is the map's list of polylines. */
    public Polyline(PolylineOptions options, List<Polyline> drawnOn) {
        this.drawnOn = drawnOn;
        points = new ArrayList<>(options.getPoints());
    }

    public void remove() {
        drawnOn.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
