// Stand-in for the Google Maps Android API v2 CameraUpdate: a camera change for a stand-in GoogleMap.
package com.google.android.gms.maps;

import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after this update, from the current one on a screen of the given size. */
    abstract CameraPosition apply(CameraPosition current, DisplayMetrics screen);
}
