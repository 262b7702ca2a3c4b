/*
 * Carries one route entry: routeId and routeShortName as public fields, plus routeDesc, shapeId,
 * shapeHeadsign and the next vehicle's time behind accessors. Only getScheduleNextVehicle changes
 * what it returns, turning the stored time into display text.
 */
package com.garnovel.iubus.model;

public class RoutePointWrapper {
	public String routeId;
	public String routeShortName;
	private String routeDesc;
	private String shapeId;
	private String shapeHeadsign;
	private String scheduleNextVehicle;

	/**
	 * Leaves every field null, so getScheduleNextVehicle returns the fallback text until a time is
	 * set.
	 */
	public RoutePointWrapper() {
		super();
	}
	
	public RoutePointWrapper(String routeId, String routeShortName,
			String routeDesc, String shapeId, String shapeHeadsign,
			String scheduleNextVehicle) {
		super();
		this.routeId = routeId;
		this.routeShortName = routeShortName;
		this.routeDesc = routeDesc;
		this.shapeId = shapeId;
		this.shapeHeadsign = shapeHeadsign;
		this.scheduleNextVehicle = scheduleNextVehicle;
	}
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
	public String getRouteDesc() {
		return routeDesc;
	}
	public void setRouteDesc(String routeDesc) {
		this.routeDesc = routeDesc;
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
	public String getScheduleNextVehicle() {
		//caso não possua o horário do próximo veículo
		if(scheduleNextVehicle == null)
			return "Informação não disponível";
		
		// Keeps the first five characters, e.g. "14:35:00" gives "14:35"; a non-null value shorter
		// than five characters makes substring throw StringIndexOutOfBoundsException.
		return scheduleNextVehicle.substring(0, 5);
	}
	public void setScheduleNextVehicle(String scheduleNextVehicle) {
		this.scheduleNextVehicle = scheduleNextVehicle;
	}	
	
}
