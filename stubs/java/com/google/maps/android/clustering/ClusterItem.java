// Stand-in for the Google Maps Android Utility Library ClusterItem: something placed on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();
}
