/*
 * Read-only: there are no setters, so values come only from the JSON, and a getter returns null
 * when its field was absent.
 */
package com.garnovel.iubus.model;

/**
 * One bus line as returned by the routes search. Filled by Gson; field names are the JSON names.
 */
public class RouteWrapper {
	private String routeId;
	private String routeShortName;
	private String routeDesc;

	public String getRouteId() {
		return routeId;
	}

	public String getRouteShortName() {
		return routeShortName;
	}

	public String getRouteDesc() {
		return routeDesc;
	}
}
