/*
 * Aguardando turns each point into a LatLng by unboxing both getters, so a point needs both
 * coordinates set to be drawn.
 */
package com.garnovel.iubus.model;

/**
 * One point of a route's shape. Filled by Gson; the boxed coordinates may be null.
 */
public class ShapePointWrapper {
	private Double shapePtLat;
	private Double shapePtLon;

	public Double getShapePtLat() {
		return shapePtLat;
	}

	public Double getShapePtLon() {
		return shapePtLon;
	}
}
