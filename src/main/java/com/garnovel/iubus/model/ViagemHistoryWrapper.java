/*
 * Records one past trip: the route and headsign, the shape id, four time stamps covering the wait,
 * boarding and alighting, and the coordinates where the rider got on and off. Every accessor
 * passes its value through unchanged, and nothing checks that the times or points agree with each
 * other.
 */
package com.garnovel.iubus.model;

public class ViagemHistoryWrapper {
	private String routeId;
	private String routeShortName;
	private String routeLongName;
	private String shapeHeadsign;
	/**
	 * The four time stamps are plain Strings, in the order wait start, wait end, boarding,
	 * alighting. They are not parsed, so their format is whatever the caller supplies.
	 */
	private String dataHoraInicioEspera;
	private String dataHoraFimEspera;
	private String dataHoraEmbarque;
	private String dataHoraDesembarque;
	/**
	 * The boarding and alighting points are stored as separate latitude and longitude Doubles, and
	 * each may be null on its own.
	 */
	private Double pontoEmbarqueLat;
	private Double pontoEmbarqueLon;
	private Double pontoDesembarqueLat;
	private Double pontoDesembarqueLon;
	private String shapeId;

	/**
	 * Leaves all thirteen fields null.
	 */
	public ViagemHistoryWrapper() {
		super();
	}

	/**
	 * Takes thirteen positional arguments, all Strings or Doubles, in field declaration order with
	 * shapeId last. Swapping two of the same type still compiles and stores them in the wrong
	 * fields.
	 */
	public ViagemHistoryWrapper(String routeId, String routeShortName, String routeLongName, String shapeHeadsign,
			String dataHoraInicioEspera, String dataHoraFimEspera,
			String dataHoraEmbarque, String dataHoraDesembarque,
			Double pontoEmbarqueLat, Double pontoEmbarqueLon,
			Double pontoDesembarqueLat, Double pontoDesembarqueLon, String shapeId) {
		this.routeId = routeId;
		this.routeShortName = routeShortName;
		this.routeLongName = routeLongName;
		this.shapeHeadsign = shapeHeadsign;
		this.dataHoraInicioEspera = dataHoraInicioEspera;
		this.dataHoraFimEspera = dataHoraFimEspera;
		this.dataHoraEmbarque = dataHoraEmbarque;
		this.dataHoraDesembarque = dataHoraDesembarque;
		this.pontoEmbarqueLat = pontoEmbarqueLat;

		this.pontoEmbarqueLon = pontoEmbarqueLon;
		this.pontoDesembarqueLat = pontoDesembarqueLat;
		this.pontoDesembarqueLon = pontoDesembarqueLon;
		this.shapeId = shapeId;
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

	public String getRouteLongName() {
		return routeLongName;
	}

	public void setRouteLongName(String routeLongName) {
		this.routeLongName = routeLongName;
	}

	public String getShapeHeadsign() {
		return shapeHeadsign;
	}

	public void setShapeHeadsign(String shapeHeadsign) {
		this.shapeHeadsign = shapeHeadsign;
	}

	public String getDataHoraInicioEspera() {
		return dataHoraInicioEspera;
	}

	public void setDataHoraInicioEspera(String dataHoraInicioEspera) {
		this.dataHoraInicioEspera = dataHoraInicioEspera;
	}

	public String getDataHoraFimEspera() {
		return dataHoraFimEspera;
	}

	public void setDataHoraFimEspera(String dataHoraFimEspera) {
		this.dataHoraFimEspera = dataHoraFimEspera;
	}

	public String getDataHoraEmbarque() {
		return dataHoraEmbarque;
	}

	public void setDataHoraEmbarque(String dataHoraEmbarque) {
		this.dataHoraEmbarque = dataHoraEmbarque;
	}

	public String getDataHoraDesembarque() {
		return dataHoraDesembarque;
	}

	public void setDataHoraDesembarque(String dataHoraDesembarque) {
		this.dataHoraDesembarque = dataHoraDesembarque;
	}

	/**
	 * A caller that builds a map position from the boarding point needs both this and
	 * getPontoEmbarqueLon to be non-null.
	 */
	public Double getPontoEmbarqueLat() {
		return pontoEmbarqueLat;
	}

	public void setPontoEmbarqueLat(Double pontoEmbarqueLat) {
		this.pontoEmbarqueLat = pontoEmbarqueLat;
	}

	public Double getPontoEmbarqueLon() {
		return pontoEmbarqueLon;
	}

	public void setPontoEmbarqueLon(Double pontoEmbarqueLon) {
		this.pontoEmbarqueLon = pontoEmbarqueLon;
	}

	public Double getPontoDesembarqueLat() {
		return pontoDesembarqueLat;
	}

	public void setPontoDesembarqueLat(Double pontoDesembarqueLat) {
		this.pontoDesembarqueLat = pontoDesembarqueLat;
	}

	public Double getPontoDesembarqueLon() {
		return pontoDesembarqueLon;
	}

	public void setPontoDesembarqueLon(Double pontoDesembarqueLon) {
		this.pontoDesembarqueLon = pontoDesembarqueLon;
	}

	/**
	 * shapeId is set on its own and is not derived from routeId, so the two can disagree.
	 */
	public String getShapeId() {
		return shapeId;
	}

	public void setShapeId(String shapeId) {
		this.shapeId = shapeId;
	}

}
