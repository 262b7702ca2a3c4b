/*
 * Maps a row of the avisos table to an object and back. Static helpers give the table's SQL and
 * its migration steps, and static insert, update, remove, getAll and getAtivos all go through one
 * shared AvisoDAO. getContentValues feeds writes, and the Cursor constructor rebuilds an object
 * from a read.
 */
package com.garnovel.iubus.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.garnovel.iubus.dao.AvisoDAO;
import com.garnovel.iubus.dbAdapter.IuBusDbAdapter;

import java.util.List;

public class Aviso {
    public static final String TABLE_NAME = "avisos";
    public static final String KEY_ID = "_id";
    public static final String KEY_SHAPE_ID = "shape_id";
    public static final String KEY_LINHA = "linha";
    public static final String KEY_RAIO = "raio";
    public static final String KEY_ATIVO = "ativo";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";

    /**
     * Shared by every Aviso and every static call; created when the class loads.
     */
    private static final AvisoDAO avisoDAO = new AvisoDAO();

    public Aviso() {
    }

    /**
     * linha, latitude and longitude are NOT NULL, so a row needs them set before it is written;
     * _id is assigned by SQLite.
     */
    public static String getTableCreationSQL() {

        return "create table " + TABLE_NAME + "(" + KEY_ID
                + " integer primary key autoincrement, " +
                KEY_LINHA + " text not null, " +
                KEY_RAIO + " integer, " +
                KEY_SHAPE_ID + " text, " +
                KEY_ATIVO + " boolean, " +
                KEY_LATITUDE + " real not null, " +
                KEY_LONGITUDE + " real not null );";
    }

    /**
     * _id is left out so the database assigns it on insert. An unset raio or ativo goes in as 0 or
     * false, and an unset latitude or longitude goes in as null.
     */
    public ContentValues getContentValues() {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SHAPE_ID, shapeId);
        initialValues.put(KEY_LINHA, linha);
        initialValues.put(KEY_RAIO, raio);
        initialValues.put(KEY_LATITUDE, latitude);
        initialValues.put(KEY_LONGITUDE, longitude);
        initialValues.put(KEY_ATIVO, ativo);
        return initialValues;
    }

    /**
     * Expects the cursor to be positioned on a row already; if any of the seven columns is
     * missing, getColumnIndexOrThrow throws.
     */
    public Aviso(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow(KEY_ID));
        linha= c.getString(c.getColumnIndexOrThrow(KEY_LINHA));
        raio  = c.getInt(c.getColumnIndexOrThrow(KEY_RAIO));
        shapeId  = c.getString(c.getColumnIndexOrThrow(KEY_SHAPE_ID));
        latitude = c.getDouble(c.getColumnIndexOrThrow(KEY_LATITUDE));
        longitude = c.getDouble(c.getColumnIndexOrThrow(KEY_LONGITUDE));
        // ativo comes back as an int, and any nonzero value reads as true.
        int ativoInt = c.getInt(c.getColumnIndexOrThrow(KEY_ATIVO));
        ativo = ativoInt != 0;
    }

    /**
     * Registers the table's SQL with IuBusDbAdapter under keys 1, 2 and 3: create, then drop if
     * present, then create again from the same getTableCreationSQL text.
     */
    public static void getMigracoes () {
        IuBusDbAdapter.addMigracao(
                1, Aviso.getTableCreationSQL());
        IuBusDbAdapter.addMigracao(
                2, "DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
        IuBusDbAdapter.addMigracao(
                3, Aviso.getTableCreationSQL());
    }



    public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
    public String getShapeId() {
        return shapeId;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }
    public String getLinha() {
		return linha;
	}
	public void setLinha(String linha) {
		this.linha = linha;
	}
    public  int getRaio () {
        return raio;
    }
    public void setRaio (int raio) {
        this.raio = raio;
    }
    public boolean isAtivo() {
        return ativo;
    }
    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }


    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public static void insert(Aviso aviso) {
        avisoDAO.insert(aviso);
    }

    public static void update(Aviso aviso) {
        avisoDAO.update(aviso);
    }

    public static void remove(Aviso aviso) {
        avisoDAO.remove(aviso);
    }

    public static List<Aviso> getAll () {
        return avisoDAO.getListaAvisos();
    }

    public static List<Aviso> getAtivos() {
        return avisoDAO.getAvisosAtivos();
    }

    /**
     * id stays null until it is set or read from a cursor; raio and ativo default to 0 and false.
     */
    private Long id;
    private String linha;
    private int raio;
    private boolean ativo;
    private String shapeId;
    private Double latitude;
    private Double longitude;
}
