/*
 * Read-only holder that Aguardando turns into stop markers: latitude and longitude give the
 * position, sequence and name the title, and the description the snippet.
 */
package com.garnovel.iubus.model;

/**
 * One bus stop. Filled by Gson; the boxed numbers may be null when not filled in.
 */
public class StopWrapper {
	private String stopId;
	private String stopName;
	private String stopDesc;
	private Double stopLat;
	private Double stopLon;
	/**
	 * Shown before the name in the marker title, so 4 gives "4 - " followed by the name.
	 */
	private Integer stopSequence;

	public String getStopId() {
		return stopId;
	}

	public String getStopName() {
		return stopName;
	}

	public String getStopDesc() {
		return stopDesc;
	}

	public Double getStopLat() {
		return stopLat;
	}

	public Double getStopLon() {
		return stopLon;
	}

	public Integer getStopSequence() {
		return stopSequence;
	}
}
