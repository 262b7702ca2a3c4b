/*
 * Read-only holder; HorariosPontoAdapter puts getArrivalTime() straight into a row's text.
 */
package com.garnovel.iubus.model;

/**
 * One scheduled arrival at a stop. arrivalTime stays an unparsed "HH:mm:ss" string.
 */
public class StopTimeWrapper {
	private String arrivalTime;

	public String getArrivalTime() {
		return arrivalTime;
	}
}
