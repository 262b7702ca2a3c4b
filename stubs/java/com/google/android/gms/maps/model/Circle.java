// Stand-in for the Google Maps Android API v2 Circle: a circle kept on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> drawnOn;
    private final LatLng center;
    private final double radius;

    /** Made by GoogleMap.addCircle; drawnOn is the map's list of circles. */
    public Circle(CircleOptions options, List<Circle> drawnOn) {
        this.drawnOn = drawnOn;
        center = options.getCenter();
        radius = options.getRadius();
    }

    public void remove() {
        drawnOn.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
