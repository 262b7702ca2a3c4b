/*
 * Carries a user's profile in one object: nome, email, imeiCelular, status, accumulated distance
 * and time, idFacebook, authTokenFacebook, registrationId, last login text and a location-sharing
 * flag. Every field is a nullable object type, and the no-arg constructor leaves them all null.
 */
package com.garnovel.iubus.model;

public class UsuarioWrapper {
	private String nome;
	private String email;
	private String imeiCelular;
	private Integer status;
	private Double distanciaAcumulada;
	private Long tempoAcumulado;
	private String idFacebook;
	private String authTokenFacebook;
	private String registrationId;
	private String ultimoLogin;
	private Boolean compartilharLocalizacao;
	
	public UsuarioWrapper() {
		super();
	}
	
	/**
	 * The constructor stores distanciaAcumulada as given, with no scaling, so 2500.0 passed here
	 * reads back as 2.5 from getDistanciaAcumulada. To match the setter, a caller must pass the
	 * value already multiplied by 1000.
	 */
	public UsuarioWrapper(String nome, String email, String imeiCelular,
			Integer status, Double distanciaAcumulada, Long tempoAcumulado,
			String idFacebook, String authTokenFacebook, String registrationId,
			String ultimoLogin, Boolean compartilharLocalizacao) {
		super();
		this.nome = nome;
		this.email = email;
		this.imeiCelular = imeiCelular;
		this.status = status;
		this.distanciaAcumulada = distanciaAcumulada;
		this.tempoAcumulado = tempoAcumulado;
		this.idFacebook = idFacebook;
		this.authTokenFacebook = authTokenFacebook;
		this.registrationId = registrationId;
		this.ultimoLogin = ultimoLogin;
		this.compartilharLocalizacao = compartilharLocalizacao;
	}

	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getImeiCelular() {
		return imeiCelular;
	}
	public void setImeiCelular(String imeiCelular) {
		this.imeiCelular = imeiCelular;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Double getDistanciaAcumulada() {
		// Returns the stored value divided by 1000, e.g. 2500.0 gives 2.5, or null when none is
		// stored. The setter takes the same scale and multiplies it back.
		return this.distanciaAcumulada == null ? null : this.distanciaAcumulada/1000;
	}
	public void setDistanciaAcumulada(Double distanciaAcumulada) {
		// A null stays null instead of reaching the multiplication.
		this.distanciaAcumulada = distanciaAcumulada == null ? null : distanciaAcumulada*1000;
	}
	/**
	 * tempoAcumulado passes through unchanged; unlike the distance, it is not scaled in either
	 * direction.
	 */
	public Long getTempoAcumulado() {
		return tempoAcumulado;
	}
	public void setTempoAcumulado(Long tempoAcumulado) {
		this.tempoAcumulado = tempoAcumulado;
	}
	public String getIdFacebook() {
		return idFacebook;
	}
	public void setIdFacebook(String idFacebook) {
		this.idFacebook = idFacebook;
	}
	public String getAuthTokenFacebook() {
		return authTokenFacebook;
	}
	public void setAuthTokenFacebook(String authTokenFacebook) {
		this.authTokenFacebook = authTokenFacebook;
	}
	public String getRegistrationId() {
		return registrationId;
	}
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
	public String getUltimoLogin() {
		return ultimoLogin;
	}
	public void setUltimoLogin(String ultimoLogin) {
		this.ultimoLogin = ultimoLogin;
	}

	/**
	 * Returns the Boolean object, so a caller that unboxes it to boolean while it is unset gets
	 * NullPointerException.
	 */
	public Boolean getCompartilharLocalizacao() {
		return compartilharLocalizacao;
	}

	public void setCompartilharLocalizacao(Boolean compartilharLocalizacao) {
		this.compartilharLocalizacao = compartilharLocalizacao;
	}
}
