/*
 * Describes a bus stop as an immutable clustered-map item: stop id, nome and descricao, with the
 * position built once from the latitude and longitude passed to the constructor.
 */
package com.garnovel.iubus.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class PontoOnibusMapa implements ClusterItem {
	private final LatLng posicao;
	private final String nome;
	private final String descricao;
	private final String stopId;

	public PontoOnibusMapa(String stopId, String nome, String descricao, double lat,
			double lng) {
		this.stopId = stopId;
		this.nome = nome;
		this.descricao = descricao;
		posicao = new LatLng(lat, lng);
	}

	@Override
	public LatLng getPosition() {
		return posicao;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getNome() {
		return nome;
	}

	public String getStopId() {
		return stopId;
	}

}
