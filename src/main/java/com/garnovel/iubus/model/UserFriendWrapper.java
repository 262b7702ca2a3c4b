/*
 * Holds a friend's nome, idFacebook, last known coordinates and the time of that position as
 * ready-to-show text.
 */
package com.garnovel.iubus.model;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class UserFriendWrapper {
	private String nome;
	private String idFacebook;
	private String dataHoraUltimaPos;
	private Double ultimaLat;
	private Double ultimaLon;
	
	public UserFriendWrapper() {
		super();
	}
	
	/**
	 * dataHoraUltimaPos must not be null, since DateFormat.format throws on null. It is turned
	 * once into a short date-and-time string in the pt-BR locale, and only that text is kept.
	 */
	public UserFriendWrapper(String nome, String idFacebook, Date dataHoraUltimaPos, Double ultimaLat, Double ultimaLon) {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, new Locale("pt", "BR"));
		this.nome = nome;
		this.idFacebook = idFacebook;
		this.dataHoraUltimaPos = df.format(dataHoraUltimaPos);
		this.ultimaLat = ultimaLat;
		this.ultimaLon = ultimaLon;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getIdFacebook() {
		return idFacebook;
	}
	public void setIdFacebook(String idFacebook) {
		this.idFacebook = idFacebook;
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
	public String getDataHoraUltimaPos() {
		return dataHoraUltimaPos;
	}
	/**
	 * Takes text that is already formatted; no date conversion happens here.
	 */
	public void setDataHoraUltimaPos(String dataHoraUltimaPos) {
		this.dataHoraUltimaPos = dataHoraUltimaPos;
	}
}
