// Stand-in for the Google Maps Android API v2 Marker: a marker kept on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> drawnOn;
    private final LatLng position;
    private final String title;
    private final String snippet;

    /** Made by GoogleMap.addMarker; drawnOn is the map's list of markers. */
    public Marker(MarkerOptions options, List<Marker> drawnOn) {
        this.drawnOn = drawnOn;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public void remove() {
        drawnOn.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    @Override
    public String toString() {
        return "Marker(" + title + ", " + position + ")";
    }
}
