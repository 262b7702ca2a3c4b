// Stand-in for the Google Maps Android API v2 BitmapDescriptor: a marker icon, from a resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return bitmap != null
                ? "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight()
                : "resource 0x" + Integer.toHexString(resourceId);
    }
}
