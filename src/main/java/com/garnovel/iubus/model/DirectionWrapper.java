/*
 * Holds one direction of a route: route id, short name, shape id and headsign. It is Serializable
 * with a fixed serialVersionUID, so it can be passed in serialized form, and its fields are public
 * as well as having getters and setters.
 */
package com.garnovel.iubus.model;

import java.io.Serializable;

public class DirectionWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	public DirectionWrapper(String routeId, String routeShortName,
			String shapeId, String shapeHeadsign) {
		super();
		this.routeId = routeId;
		this.routeShortName = routeShortName;
		this.shapeId = shapeId;
		this.shapeHeadsign = shapeHeadsign;
	}

	public DirectionWrapper() {
		super();
	}

	public String routeId;
	public String routeShortName;
	public String shapeId;
	public String shapeHeadsign;

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getRouteShortName() {
		return routeShortName;
	}

	public void setRouteShortName(String routeShortName) {
		this.routeShortName = routeShortName;
	}

	public String getShapeId() {
		return shapeId;
	}

	public void setShapeId(String shapeId) {
		this.shapeId = shapeId;
	}

	public String getShapeHeadsign() {
		return shapeHeadsign;
	}

	public void setShapeHeadsign(String shapeHeadsign) {
		this.shapeHeadsign = shapeHeadsign;
	}

	/**
	 * Joins the short name and headsign, e.g. "101" and "Centro" give "101 - Centro"; a null field
	 * prints as null.
	 */
	@Override
	public String toString() {
		return routeShortName + " - " + shapeHeadsign;
	}

}
