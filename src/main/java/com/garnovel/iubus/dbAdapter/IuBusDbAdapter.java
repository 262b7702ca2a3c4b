package com.garnovel.iubus.dbAdapter;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.garnovel.iubus.model.Aviso;

public class IuBusDbAdapter {

	private static final String TAG = "IuBusDbAdapter";

	private static final String DATABASE_NAME = "iubus.db";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the next open call onUpgrade with the stored
	 * and new versions.
	 */
	private static final int DATABASE_VERSION = 4;

	public static IuBusDbAdapter iuBusDbAdapter;
	
	/**
	 * Migration SQL keyed by version. A fresh database runs keys 1 to size in order, so the keys
	 * must run contiguously from 1.
	 */
	private static SparseArray<String> migracoes = new SparseArray<String>();

	private static int versaoMaxima = 1;

	/**
	 * A second script for the same version throws. versaoMaxima counted here is later reset by
	 * preencheMigracoes to size + 1.
	 */
	public static void addMigracao (int versao, String migracao) {
		if (migracoes.get(versao) != null) {
			throw new RuntimeException("Já existe uma migração para a versão informada: " + versao );
		}
		migracoes.put(versao, migracao);
		versaoMaxima++;
	}
	
	private DatabaseHelper mDbHelper;
	
	private SQLiteDatabase database;

	private final Context context;

	private IuBusDbAdapter(Context ctx) {
		this.context = ctx;
	}

	/**
	 * getWritableDatabase creates or upgrades the file here, so the first getAdapter call runs any
	 * migrations on the calling thread.
	 */
	private void open() throws SQLException {
		mDbHelper = new DatabaseHelper(context);
		database = mDbHelper.getWritableDatabase();
	}

	public void close() {
		mDbHelper.close();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}


		@Override
		public void onCreate(SQLiteDatabase db) {
			executarMigracoesIniciais(db);
		}
		
		/**
		 * Monta o mapa de migrações de camada de dados. Quando o usuário inicia o App, se não existir base de dados,
		 * todas as migrações serão executadas. Se já houver uma base, o método onUpgrade será executado com a nova versão.
		 * 
		 * As migrações devem ser adicionadas sempre de forma ordenada pela versão.
		 * 
		 * Exemplo de utilização:
		 * 		Primeiro, incremente a constante DATABASE_VERSION
		 * 		
		 * 		Em seguida, adicione novas migrações:
		 * 			addMigracao (2, "CREATE TABLE...".  ); 
		 * 			addMigracao (3, "CREATE INDEX..."  ); 
		 * 
		 * @return o mapa de migrações indexado pela versão
		 */
		public static SparseArray<String> preencheMigracoes () {
			// Starts from an empty map so calling this again does not trip the duplicate check in
			// addMigracao.
			migracoes = new SparseArray<String>();
			
			//Referência forçada para que as classes do model sejam inicializadas e as migrações sejam montadas.
			versaoMaxima = 1;
			Aviso.getMigracoes();
		
			// For example, 3 registered scripts give versaoMaxima 4.
			versaoMaxima = migracoes.size() + 1;
			
			return migracoes;
		}
		
		/**
		 * Metodo que executa as migracoes. Para incluir novas migracoes, utilizar o metodo @see{@link IuBusDbAdapter#addMigracao(int, String)}
		 */
		private void executarMigracoesIniciais (SQLiteDatabase db) {
			
			// A gap in the keys, such as {1, 3}, makes get(2) return null and throws, so onCreate
			// fails.
			preencheMigracoes();
				
			//Executa os scripts necessários para inicialização do banco.
			for (int i=1;i<= migracoes.size(); i++) {
				
				if (migracoes.get(i) != null ) {
					db.execSQL( migracoes.get(i) );
				} else {
					throw new RuntimeException("Erro: não foi encontrada a migração " + (i) 
							+ ". Verifique as migrações existentes e a versão do database atual. " 
							);
				}				
			}						
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					
			//Sempre ler as migrações antes.
			preencheMigracoes();
						
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);		
			
			//diferenca de migracoes a serem executadas
			Integer numMigracoes = newVersion - oldVersion;
						
			// The loop below runs i from size - numMigracoes + 1 to size. For example, with 3
			// scripts and an upgrade from 2 to 4, numMigracoes is 2 and i runs 2 and 3.
			if (numMigracoes == 1 ) {
				Log.w(TAG, "Será executada 1 migração");				
			} else {				
				Log.w(TAG, "Serão executadas " + numMigracoes + " migrações");
			}						
			
			//avanca exatamente o numero de migracoes necessario
			//(uma base na versão v já executou as migrações 1 a v-1, então as novas são as últimas numMigracoes da lista)
			for(int i = (migracoes.size() - numMigracoes + 1); i <= migracoes.size(); i++ ) {				
				
				//ignora versoes sem migracao; falhas de uma migracao nao interrompem as demais
				if(migracoes.get(i) != null ) {
					// A failing script is swallowed, so onUpgrade still returns normally and
					// SQLiteOpenHelper records newVersion.
					try {						
						db.execSQL(migracoes.get(i));
						Log.w(TAG, "Migração " + i + " executada com sucesso.");						
					}catch (Exception e) {													
					}
				}
				
			}
		}
	}
	
	/**
	 * Synchronized so concurrent first calls open a single helper. The context from the first call
	 * is kept for the life of the process.
	 */
	public static synchronized IuBusDbAdapter getAdapter(Context ctx) {
		if (iuBusDbAdapter == null) {
			iuBusDbAdapter = new IuBusDbAdapter(ctx);
			iuBusDbAdapter.open();	
		}
		return iuBusDbAdapter;				
	}

}
