/*
 * Stores favourite Stellplatz records in a local SQLite table, one row per place with its number,
 * coordinates and text attributes. addStellplatz maps each getter to a column, getStellplatz reads
 * one place back by column name, and getAllStellplaetze reads every row by column position, so
 * that method depends on the column order set in onCreate. removeAll, deleteStellplatz,
 * addStellplatz and getAllStellplaetze run inside a lock shared by all instances. Any version
 * change drops the table and recreates it empty.
 */
package de.belvitix.ralbus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.belvitix.ralbus.funktionen.Stellplatz;

import java.util.ArrayList;
import java.util.List;

public class DataBaseFavorit extends SQLiteOpenHelper {
	
	/** Datenbank **/
	private SQLiteDatabase	myDataBase;
	
	/** Datenbank Verison **/
	private static final int DB_VERSION = 2;
	/**
	 * File name handed to SQLiteOpenHelper; the database is created under this name in the app's
	 * database directory on first access.
	 */
	public static String DB_NAME = "favorit.db";

	public static String TABLE_NAME =  "favorit";
	/**
	 * Autoincrement primary key at column index 0; addStellplatz never sets it and
	 * getAllStellplaetze skips it.
	 */
	private static final String KEY_ID = "_id";
	/**
	 * Lookup key for getStellplatz and deleteStellplatz. The schema has no UNIQUE constraint on
	 * it, so adding the same place twice stores two rows.
	 */
	private static final String KEY_NUMMER = "nummer";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LONG = "long";
	private static final String KEY_NAME = "name";
	private static final String KEY_TYP = "typ";
	private static final String KEY_LAND = "land";
	private static final String KEY_STRASSE = "strasse";
	private static final String KEY_PLZ = "plz";
	private static final String KEY_ORT = "ort";
	private static final String KEY_WASSER = "wasser";
	private static final String KEY_VE = "ve";
	private static final String KEY_STROM = "strom";
	private static final String KEY_DICK = "dickschiffe";
	private static final String KEY_BEHINDERTENGERECHT = "behindertengerecht";
	private static final String KEY_DUSCHE = "dusche";
	private static final String KEY_TOILETTE = "toilette";
	private static final String KEY_BROETCHEN = "broetchen";
	private static final String KEY_INTERNET = "internet";
	private static final String KEY_WOHNWAGEN = "wohnwagen";
	private static final String KEY_HUNDE = "hunde";
	private static final String KEY_PREIS = "preis";
	private static final String KEY_STERNE = "sterne";
	private static final String KEY_BEWERTUNGEN = "bewertungen";
	private static final String KEY_ANZAHL = "anzahl";
	private static final String KEY_GANZJAEHRIG = "ganzjaehrig";
	private static final String KEY_BILD = "bild";
	private static final String KEY_EMPFEHLUNG = "empfehlung";
	private static final String KEY_VORTEILSPLATZ = "vorteilsplatz";
	private static final String KEY_CLUBVORTEIL = "clubvorteil";
	private static final String KEY_CLUBVORTEIL_DETAIL = "clubvorteil_detail";
	private static final String KEY_KONTAKT_TELEFON = "kontakt_telefon";
	private static final String KEY_SORT = "sort";
	
	
	/**
	 * Static, so the lock is shared by every DataBaseFavorit instance in the process, not just by
	 * one helper object.
	 */
	private static final Object syncRoot = new Object();
	
	/**
	 * Passes no cursor factory; the helper opens or creates the file lazily on the first
	 * getReadableDatabase or getWritableDatabase call, and calls onCreate or onUpgrade at that
	 * point.
	 */
	public DataBaseFavorit(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * The column order here defines the positional indices used in getAllStellplaetze; keep both in
	 * step.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		//Tabelle erstellen
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" 
		+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," 
		+ KEY_NUMMER + " INTEGER, " 
		+ KEY_LAT + " DOUBLE, " 
		+ KEY_LONG + " DOUBLE, " 
		+ KEY_NAME + " TEXT, " 
		+ KEY_TYP + " TEXT, " 
		+ KEY_LAND + " TEXT, " 
		+ KEY_STRASSE + " TEXT, " 
		+ KEY_PLZ + " TEXT, " 
		+ KEY_ORT + " TEXT, " 
		+ KEY_WASSER + " TEXT, " 
		+ KEY_VE + " TEXT, " 
		+ KEY_STROM + " TEXT, " 
		+ KEY_DICK + " TEXT, " 
		+ KEY_BEHINDERTENGERECHT + " TEXT, " 
		+ KEY_DUSCHE + " TEXT, " 
		+ KEY_TOILETTE + " TEXT, " 
		+ KEY_BROETCHEN + " TEXT, " 
		+ KEY_INTERNET + " TEXT, " 
		+ KEY_WOHNWAGEN + " TEXT, " 
		+ KEY_HUNDE + " TEXT, " 
		+ KEY_PREIS + " TEXT, " 
		+ KEY_STERNE + " TEXT, "
		+ KEY_BEWERTUNGEN + " TEXT, " 
		+ KEY_ANZAHL + " TEXT, "
		+ KEY_GANZJAEHRIG + " TEXT, " 
		+ KEY_BILD + " TEXT, " 
		+ KEY_EMPFEHLUNG + " TEXT, " 
		+ KEY_VORTEILSPLATZ + " TEXT, "//comment ~ Vorteilsplatz VP 
		+ KEY_CLUBVORTEIL + " TEXT, "//comment ~ Clubvorteil für Mitglieder
		+ KEY_CLUBVORTEIL_DETAIL + " TEXT, "//comment ~ Clubvorteil für Mitglieder Beschreibung 
		+ KEY_KONTAKT_TELEFON + " TEXT);"); //comment ~ Kontakt Telefonnummer
		
		// Logged once per table creation: on first open and after each upgrade.
		Log.d("ContentValues", "Tabelle" + TABLE_NAME + " neu angelegt");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Discards every stored favourite on any version change; for example, opening a version 1
		// file with DB_VERSION 2 leaves an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	@Override
	public synchronized void close() {
		// Closes the extra myDataBase handle if one was set, then lets the helper close its own
		// cached database.
		if (myDataBase != null)
		myDataBase.close();
		super.close();
	}
	
	
	/**
	 * A null where clause makes delete remove every row in the table.
	 */
	public void removeAll() {
		synchronized(syncRoot) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(TABLE_NAME, null, null);
		} finally {
			db.close();
		}
		}
	}
	

	public void deleteStellplatz(int pnummer) {
		synchronized(syncRoot) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
            // The number is bound as a string argument. The column's INTEGER affinity still lets
            // '5' match a stored 5, and every row with that number is removed.
            db.delete(TABLE_NAME, KEY_NUMMER + " = ?",
                    new String[] { String.valueOf(pnummer) });
		} finally {
			db.close();
		}
		}
	}
	
	/**
	 * Returns true when the insert yields a row id and false when SQLiteDatabase.insert reports
	 * failure with -1. The _id column is left out so SQLite assigns it.
	 */
	public boolean addStellplatz(Stellplatz stellplatz) {
		synchronized(syncRoot) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NUMMER, stellplatz.getNummer());
		values.put(KEY_LAT, stellplatz.getLatitude());
		values.put(KEY_LONG, stellplatz.getLongitude());
		values.put(KEY_NAME, stellplatz.getName());
		values.put(KEY_TYP, stellplatz.getTyp());
		values.put(KEY_LAND, stellplatz.getLand());
		values.put(KEY_STRASSE, stellplatz.getStrasse());
		values.put(KEY_PLZ, stellplatz.getPlz());
		values.put(KEY_ORT, stellplatz.getOrt());
		values.put(KEY_WASSER, stellplatz.getWasser());
		values.put(KEY_VE, stellplatz.getVe());
		values.put(KEY_STROM, stellplatz.getStrom());
		values.put(KEY_DICK, stellplatz.getDickschiffe());
		values.put(KEY_BEHINDERTENGERECHT, stellplatz.getBehindertengerecht());
		values.put(KEY_DUSCHE, stellplatz.getDusche());
		values.put(KEY_TOILETTE, stellplatz.getToilette());
		values.put(KEY_BROETCHEN, stellplatz.getBroetchen());
		values.put(KEY_INTERNET, stellplatz.getInternet());
		values.put(KEY_WOHNWAGEN, stellplatz.getWohnwagen());
		values.put(KEY_HUNDE, stellplatz.getHunde());
		values.put(KEY_PREIS, stellplatz.getPreis());
		values.put(KEY_STERNE, stellplatz.getSterne());
		values.put(KEY_BEWERTUNGEN, stellplatz.getBewertungen());
		values.put(KEY_ANZAHL, stellplatz.getAnzahl());
		values.put(KEY_GANZJAEHRIG, stellplatz.getGanzjaehrig());
		values.put(KEY_BILD, stellplatz.getBild());
		values.put(KEY_EMPFEHLUNG, stellplatz.getEmpfehlung());
		values.put(KEY_VORTEILSPLATZ, stellplatz.getVorteilsplatz());
		values.put(KEY_CLUBVORTEIL, stellplatz.getClubvorteil());
		values.put(KEY_CLUBVORTEIL_DETAIL, stellplatz.getClubvorteil_detail());
		values.put(KEY_KONTAKT_TELEFON, stellplatz.getKontakt_telefon());
		

		/*** Insert a new row in the database ***/
		long ret=db.insert(DataBaseFavorit.TABLE_NAME, null, values);
		// insert returns -1 when it fails, so this is false exactly when no row was written.
		return (ret != -1);
		}
		}
	

	// FAVORITEN ANZEIGE
	
	public Stellplatz getStellplatz(int pnummer) {
		// Runs without the shared lock and selects the columns by name, matching nummer with LIKE
		// against the number quoted as text. With no wildcards in the pattern, 5 matches only 5,
		// not 15. Only the first result row is read. If the table has duplicates, the row returned
		// is whichever SQLite yields first.
		Stellplatz stellplatz;
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		try {
			
		cursor = db.rawQuery("SELECT "+ KEY_ID + ", " + KEY_NUMMER + ", " + KEY_LAT + ", " + KEY_LONG + ", " + KEY_NAME + ", " + KEY_TYP + ", " + KEY_LAND + ", " + KEY_STRASSE + ", " + KEY_PLZ + ", " + KEY_ORT + ", " +
						KEY_WASSER + ", " + KEY_VE + ", " + KEY_STROM + ", " + KEY_DICK + ", " + KEY_BEHINDERTENGERECHT + ", " + KEY_DUSCHE + ", " +
						KEY_TOILETTE + ", " + KEY_BROETCHEN + ", " + KEY_INTERNET + ", " + KEY_WOHNWAGEN + ", " + KEY_HUNDE + ", " + KEY_PREIS + ", " + KEY_STERNE + ", " + KEY_BEWERTUNGEN + ", " + KEY_ANZAHL + ", " + KEY_GANZJAEHRIG + ", " + KEY_BILD + ", " + 
						KEY_EMPFEHLUNG + ", " + KEY_VORTEILSPLATZ + ", " + KEY_CLUBVORTEIL + ", " +KEY_CLUBVORTEIL_DETAIL + ", " +KEY_KONTAKT_TELEFON + " FROM " 
		           + TABLE_NAME + " WHERE nummer LIKE '"+ pnummer + "';", null);
		// With no matching row, moveToFirst returns false and the next getInt call throws; the
		// catch then turns that into a null result.
		cursor.moveToFirst();
		stellplatz = new Stellplatz(cursor.getInt(cursor.getColumnIndex(KEY_NUMMER)), 
				cursor.getDouble(cursor.getColumnIndex(KEY_LAT)), cursor.getDouble(cursor.getColumnIndex(KEY_LONG)), 
				cursor.getString(cursor.getColumnIndex(KEY_NAME)), 
				cursor.getString(cursor.getColumnIndex(KEY_TYP)), cursor.getString(cursor.getColumnIndex(KEY_LAND)), 
				cursor.getString(cursor.getColumnIndex(KEY_STRASSE)), cursor.getString(cursor.getColumnIndex(KEY_PLZ)), 
				cursor.getString(cursor.getColumnIndex(KEY_ORT)), 
				cursor.getString(cursor.getColumnIndex(KEY_WASSER)), 
				cursor.getString(cursor.getColumnIndex(KEY_VE)), 
				cursor.getString(cursor.getColumnIndex(KEY_STROM)), 
				cursor.getString(cursor.getColumnIndex(KEY_DICK)), 
				cursor.getString(cursor.getColumnIndex(KEY_BEHINDERTENGERECHT)), 
				cursor.getString(cursor.getColumnIndex(KEY_DUSCHE)), 
				cursor.getString(cursor.getColumnIndex(KEY_TOILETTE)),
				cursor.getString(cursor.getColumnIndex(KEY_BROETCHEN)), 
				cursor.getString(cursor.getColumnIndex(KEY_INTERNET)), 
				cursor.getString(cursor.getColumnIndex(KEY_WOHNWAGEN)), 
				cursor.getString(cursor.getColumnIndex(KEY_HUNDE)), 
				cursor.getString(cursor.getColumnIndex(KEY_PREIS)), 
				cursor.getString(cursor.getColumnIndex(KEY_STERNE)), 
				cursor.getString(cursor.getColumnIndex(KEY_BEWERTUNGEN)), 
				cursor.getString(cursor.getColumnIndex(KEY_ANZAHL)), 
				cursor.getString(cursor.getColumnIndex(KEY_GANZJAEHRIG)), 
				cursor.getString(cursor.getColumnIndex(KEY_BILD)), 
				cursor.getString(cursor.getColumnIndex(KEY_EMPFEHLUNG)), 
				cursor.getString(cursor.getColumnIndex(KEY_VORTEILSPLATZ)), 
				cursor.getString(cursor.getColumnIndex(KEY_CLUBVORTEIL)), 
				cursor.getString(cursor.getColumnIndex(KEY_CLUBVORTEIL_DETAIL)), 
				cursor.getString(cursor.getColumnIndex(KEY_KONTAKT_TELEFON)));
		
		} catch (Exception e) {
		e.printStackTrace();
		// Callers get null both for an unknown number and for any read error. The stack trace is
		// the only record of which one occurred.
		stellplatz = null;
		}
		cursor.close();
		db.close();
		return stellplatz;
		} 
	
	public List<Stellplatz> getAllStellplaetze() {
		synchronized(syncRoot) {
		// The list holds one new Stellplatz per row in the order SQLite returns them. It is empty
		// when the table is empty.
		List<Stellplatz> listTel = new ArrayList<Stellplatz>();
		// SELECT * yields columns in the order onCreate declared them. That is why the reads below
		// can use fixed indices: 0 is _id, 1 is nummer and 31 is kontakt_telefon.
		String selectQuery = "SELECT  * FROM " + TABLE_NAME;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		try {
		// moveToFirst is false for an empty table, so the loop is skipped and an empty list is
		// returned.
		if (cursor.moveToFirst()) {
		do {
			Stellplatz stellplatz = new Stellplatz();
			// Numeric columns are read as strings and parsed. A stored 48.1 comes back as "48.1"
			// and parses to 48.1. A NULL nummer or coordinate would make the parse throw, ending
			// the read with an exception instead of a partial list.
			stellplatz.setNummer(Integer.parseInt(cursor.getString(1)));
			stellplatz.setLatitude(Double.parseDouble(cursor.getString(2)));
			stellplatz.setLongitude(Double.parseDouble(cursor.getString(3)));
			stellplatz.setName(cursor.getString(4));
			stellplatz.setTyp(cursor.getString(5));
			stellplatz.setLand(cursor.getString(6));
			stellplatz.setStrasse(cursor.getString(7));
			stellplatz.setPlz(cursor.getString(8));
			stellplatz.setOrt(cursor.getString(9));
			stellplatz.setWasser(cursor.getString(10));
			stellplatz.setVe(cursor.getString(11));
			stellplatz.setStrom(cursor.getString(12));
			stellplatz.setDickschiffe(cursor.getString(13));
			stellplatz.setBehindertengerecht(cursor.getString(14));
			stellplatz.setDusche(cursor.getString(15));
			stellplatz.setToilette(cursor.getString(16));
			stellplatz.setBroetchen(cursor.getString(17));
			stellplatz.setInternet(cursor.getString(18));
			stellplatz.setWohnwagen(cursor.getString(19));
			stellplatz.setHunde(cursor.getString(20));
			stellplatz.setPreis(cursor.getString(21));
			stellplatz.setSterne(cursor.getString(22));
			stellplatz.setBewertungen(cursor.getString(23));
			stellplatz.setAnzahl(cursor.getString(24));
			stellplatz.setGanzjaehrig(cursor.getString(25));
			stellplatz.setBild(cursor.getString(26));
			stellplatz.setEmpfehlung(cursor.getString(27));
			stellplatz.setVorteilsplatz(cursor.getString(28));
			stellplatz.setClubvorteil(cursor.getString(29));
			stellplatz.setClubvorteil_detail(cursor.getString(30));
			stellplatz.setKontakt_telefon(cursor.getString(31));

			listTel.add(stellplatz);
			} while (cursor.moveToNext());
			}
		} finally {
			// Runs whether mapping succeeds or throws, so the cursor and the writable handle
			// opened inside the lock are always released before the lock is left.
			cursor.close();
			db.close();
			}
		return listTel;
		}
	}
	
}
