// Stand-in for the Google Maps Android API v2 CameraUpdateFactory: makes camera changes.
package com.google.android.gms.maps;

import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    // The whole world is this many dp wide at zoom 0, and twice as wide at each level up.
    private static final double WORLD_DP = 256;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, DisplayMetrics screen) {
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, DisplayMetrics screen) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, DisplayMetrics screen) {
                return position;
            }
        };
    }

    /** Centres on the bounds and takes the highest zoom (north up) at which they fit inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, DisplayMetrics screen) {
                double worldPx = WORLD_DP * screen.density;
                // The whole screen is taken as the map's size, where the SDK uses the map view's
                // own size and throws if the view has not yet been laid out.
                double width = Math.max(1, screen.widthPixels - 2 * padding);
                double height = Math.max(1, screen.heightPixels - 2 * padding);
                double lngShare = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
                double latShare = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude))
                        / (2 * Math.PI);
                double zoom = Math.min(log2(width / worldPx / lngShare), log2(height / worldPx / latShare));
                zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
                return new CameraPosition(bounds.getCenter(), (float) zoom, 0, 0);
            }
        };
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
