/*
 * Holds one vehicle's latest reading: its ordem value, last latitude and longitude, speed, and the
 * collection time as text. The accessors pass every value through unchanged.
 */
package com.garnovel.iubus.model;

public class VehicleWrapper {
	private String ordem;
	private Double ultimaLat;
	private Double ultimaLon;
	private Double velocidade;
	private String dataHoraColetada;

	/**
	 * Leaves every field null, so unboxing a Double getter's result before it is set throws
	 * NullPointerException.
	 */
	public VehicleWrapper() {
	}

	public VehicleWrapper(String ordem, Double ultimaLat, Double ultimaLon,
			Double velocidade, String dataHoraColetada) {
		this.ordem = ordem;
		this.ultimaLat = ultimaLat;
		this.ultimaLon = ultimaLon;
		this.velocidade = velocidade;
		this.dataHoraColetada = dataHoraColetada;
	}

	public String getOrdem() {
		return ordem;
	}

	public void setOrdem(String ordem) {
		this.ordem = ordem;
	}

	public Double getUltimaLat() {
		return ultimaLat;
	}

	public void setUltimaLat(Double ultimaLat) {
		this.ultimaLat = ultimaLat;
	}

	public Double getUltimaLon() {
		return ultimaLon;
	}

	public void setUltimaLon(Double ultimaLon) {
		this.ultimaLon = ultimaLon;
	}

	public Double getVelocidade() {
		return velocidade;
	}

	public void setVelocidade(Double velocidade) {
		this.velocidade = velocidade;
	}

	/**
	 * Keeps the collection time as the raw String given, with no parsing or format check.
	 */
	public String getDataHoraColetada() {
		return dataHoraColetada;
	}

	public void setDataHoraColetada(String dataHoraColetada) {
		this.dataHoraColetada = dataHoraColetada;
	}
}
