/*
 * Pairs a user with that user's trip history list. Both are kept by reference as passed in, so
 * later changes to that list through the caller or through this object show up in both.
 */
package com.garnovel.iubus.model;

import java.util.List;

public class UserContext {
	private UsuarioWrapper user;
	private List<ViagemHistoryWrapper> listViagem;

	public UserContext(UsuarioWrapper user,
			List<ViagemHistoryWrapper> listViagem) {
		this.user = user;
		this.listViagem = listViagem;
	}

	public UsuarioWrapper getUser() {
		return user;
	}

	public void setUser(UsuarioWrapper user) {
		this.user = user;
	}

	public List<ViagemHistoryWrapper> getListViagem() {
		return listViagem;
	}

	public void setListViagem(List<ViagemHistoryWrapper> listViagem) {
		this.listViagem = listViagem;
	}
}
