package com.garnovel.iubus.dao;

import android.database.sqlite.SQLiteDatabase;

import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.dbAdapter.IuBusDbAdapter;

/**
 * Classe abstrata para padronizar as rotinas de factory de acesso ao banco
 */
public abstract class AbstractDAO {
	
	/**
	 * Every DAO call goes through the one shared adapter; the first call opens the database and
	 * later calls reuse it.
	 */
	protected SQLiteDatabase getDatabase () {
		IuBusDbAdapter adapter = IuBusDbAdapter.getAdapter(ApplicationContext.getContext());
		return adapter.getDatabase();
	}
	
}
