/*
 * Reads and writes rows of the avisos table through the database shared by AbstractDAO, turning
 * Aviso objects into rows with getContentValues and rows back into objects with the Aviso(Cursor)
 * constructor. Both list queries sort by _id descending, so the highest ids come first.
 */
package com.garnovel.iubus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.garnovel.iubus.model.Aviso;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO para a manipulacao de avisos
 */
public class AvisoDAO extends AbstractDAO {
	
	/**
	 * Returns the new row id; a constraint violation arrives as SQLiteConstraintException, not as
	 * a -1 result.
	 */
	public long insert (Aviso aviso) throws SQLiteConstraintException {		
		return getDatabase().insertOrThrow("avisos", null, aviso.getContentValues());
	}
	
	public boolean update (Aviso aviso) {
		int resultado;		
		resultado = getDatabase().update("avisos", aviso.getContentValues(), "_id = ? ", new String[]{aviso.getId().toString()} );
		return resultado > 0;
	}
	
	public boolean remove (Aviso aviso) {		
		// String.valueOf turns a null id into the text "null", which matches no row, so the result
		// is false.
		int resultado = getDatabase().delete("avisos", "_id = ? ", new String[]{String.valueOf(aviso.getId())});
		return resultado > 0;
	}
	
	public List<Aviso> getAvisosAtivos () {
		Cursor resultado = getDatabase().query(false, "avisos", null, "ativo = 1", null, null, null, "_id desc ", null);
		List<Aviso> avisos = new ArrayList<Aviso>();		
		if (resultado != null) {			
			// On an empty cursor moveToFirst leaves it after the last row, so the loop never runs
			// and an empty list is returned.
			resultado.moveToFirst();			
			while (!resultado.isAfterLast()) {				
				Aviso aviso = new Aviso(resultado);
				avisos.add(aviso);
				resultado.moveToNext();
			}							
			resultado.close();
			return avisos;
		}
		
		return avisos;
	}
	
	public List<Aviso> getListaAvisos () {
		
		Cursor resultado = getDatabase().query("avisos", null, null, null, null, null, "_id desc");
		List<Aviso> avisos = new ArrayList<Aviso>();		
		
		if (resultado != null) {			
			resultado.moveToFirst();			
			while (!resultado.isAfterLast()) {				
				Aviso aviso = new Aviso(resultado);
				avisos.add(aviso);
				resultado.moveToNext();
			}							
			resultado.close();
			return avisos;
		}
		
		return avisos;
	}

}
