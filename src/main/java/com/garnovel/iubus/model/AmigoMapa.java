/*
 * Marks a friend on a clustered map: a fixed position for the clustering library, plus the
 * friend's name, photo bitmap and time text, all set once in the constructor.
 */
package com.garnovel.iubus.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class AmigoMapa implements ClusterItem {

    private final LatLng mPosition;
    public final String name;
    public final Bitmap profilePhoto;
    public final String dataHora;

    public AmigoMapa(LatLng latLng, String name, String dataHora, Bitmap pictureResource) {
        this.name = name;
        profilePhoto = pictureResource;
        mPosition = latLng;
        this.dataHora = dataHora;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }
}
