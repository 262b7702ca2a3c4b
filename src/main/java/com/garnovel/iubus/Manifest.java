/*
 * Exposes the app's declared permission names as string constants in a nested permission class.
 */
package com.garnovel.iubus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.garnovel.iubus.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.truiton.supportmapfragment.permission.MAPS_RECEIVE";
    }
}
