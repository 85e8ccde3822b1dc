/*
 * Stores Stellplatz records in one SQLite table through Android's SQLiteOpenHelper and turns rows
 * back into Stellplatz objects. Each data method locks the static syncRoot, opens a connection,
 * runs one insert, update, delete or query, and closes that connection before returning, so no
 * connection is held between calls. Writes map every Stellplatz getter to a named column. A single
 * lookup reads columns by name, while the full list reads them by position. Callers select rows by
 * nummer for update, delete and lookup, but the schema does not make nummer unique.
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

public class DataBaseUmgebung extends SQLiteOpenHelper {

	
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade, which drops the table, so any
	 * schema change also erases every stored row.
	 */
	private static final int DB_VERSION = 2;
	public static String DB_NAME = "umgebung.db";
	public static String TABLE_NAME = "umgebung";
	
	/**
	 * Static, so it serializes database work across every DataBaseUmgebung instance in the
	 * process, not just within one object.
	 */
	private static final Object syncRoot = new Object();
		
	/**
	 * The autoincrement primary key; it is never set by addStellplatz and never read back into a
	 * Stellplatz.
	 */
	private static final String KEY_ID = "_id";
	
	private static final String KEY_NUMMER = "nummer";
	/**
	 * lat and long are the only columns besides nummer and _id that the table declares with a
	 * non-TEXT type (DOUBLE).
	 */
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

	
	private SQLiteDatabase myDataBase;

	
	public DataBaseUmgebung(Context context) {
		// Passing a null factory uses the default cursor factory; the file is only opened, and
		// onCreate or onUpgrade only run, on the first getWritableDatabase or getReadableDatabase
		// call.
		super(context, DB_NAME, null, DB_VERSION);	
	   		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {

		// The column order here must match the positional indices in getAllStellplaetze. Only _id is
		// unique, so several rows may share a nummer.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"	
				+ KEY_NUMMER + " INTEGER, "+ KEY_LAT + " DOUBLE, " + KEY_LONG + " DOUBLE, " + KEY_NAME + " TEXT, " + KEY_TYP + " TEXT, "
				+ KEY_LAND + " TEXT, " +   KEY_STRASSE + " TEXT, " + KEY_PLZ + " TEXT, " + KEY_ORT + " TEXT, "
				+ KEY_WASSER + " TEXT, " + KEY_VE + " TEXT, " + KEY_STROM + " TEXT, " + KEY_DICK + " TEXT, "
				+ KEY_BEHINDERTENGERECHT + " TEXT, " + KEY_DUSCHE + " TEXT, " +KEY_TOILETTE + " TEXT, "
				+ KEY_BROETCHEN + " TEXT, " + KEY_INTERNET + " TEXT, " + KEY_WOHNWAGEN + " TEXT, " + KEY_HUNDE + " TEXT, "
				+ KEY_PREIS + " TEXT, " + KEY_STERNE + " TEXT, " + KEY_BEWERTUNGEN + " TEXT, " + KEY_ANZAHL + " TEXT, "+ KEY_GANZJAEHRIG + " TEXT, "
				+ KEY_BILD + " TEXT, " + KEY_EMPFEHLUNG + " TEXT, " + KEY_VORTEILSPLATZ + " TEXT, " + KEY_CLUBVORTEIL + " TEXT, "+ KEY_CLUBVORTEIL_DETAIL + " TEXT, "
				+ KEY_KONTAKT_TELEFON + " TEXT);");

		// Reached only when the database file has no table yet, either on first open or through
		// onUpgrade.
		Log.d("ContentValues", "Tabelle" + TABLE_NAME + " neu angelegt");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int pOldVersion, int pNewVersion) {
		// No data is migrated: the old table and all its rows are discarded and onCreate builds an
		// empty table with the current columns.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	@Override
	public synchronized void close() {

	    // Closes myDataBase when it is set, then lets SQLiteOpenHelper close its own cached
	    // connection. This method locks the instance, not syncRoot.
	    if(myDataBase != null)
		    myDataBase.close();

	    super.close();

	}
	
	public void removeAll() { 
		  synchronized (syncRoot) {
		    // Deleting with a null where clause removes every row but keeps the table and its
		    // schema.
		    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		    try {
		      sqLiteDatabase.delete(TABLE_NAME, null, null);
		    } finally {
		      // Closing in finally means the connection is released even if the delete throws.
		      sqLiteDatabase.close();
		    }
		  }
	}	
	
	public void deleteStellplatz(int pnummer) {
		
		synchronized (syncRoot) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				// Removes every row whose nummer equals pnummer, including duplicates left by
				// repeated addStellplatz calls. The count of deleted rows is discarded, so a
				// nummer that matches nothing fails silently.
				db.delete(TABLE_NAME, KEY_NUMMER + " = ?", new String[] {
					    String.valueOf(pnummer) });

			} finally {
				db.close();
			}
		}		
	}
	
	public boolean addStellplatz(Stellplatz stellplatz) {
		
		synchronized (syncRoot) {
			long ii = 0;
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
								
			// Keys must match the onCreate column names exactly; the insert fails on a key that
			// names no column.
			cv.put(KEY_NUMMER, stellplatz.getNummer());
			cv.put(KEY_LAT, stellplatz.getLatitude());
			cv.put(KEY_LONG, stellplatz.getLongitude());
			cv.put(KEY_NAME, stellplatz.getName());
			cv.put(KEY_TYP, stellplatz.getTyp());
			cv.put(KEY_LAND, stellplatz.getLand());
			cv.put(KEY_STRASSE, stellplatz.getStrasse());
			cv.put(KEY_PLZ, stellplatz.getPlz());
			cv.put(KEY_ORT, stellplatz.getOrt());
			cv.put(KEY_WASSER, stellplatz.getWasser());
			cv.put(KEY_VE, stellplatz.getVe());
			cv.put(KEY_STROM, stellplatz.getStrom());
			cv.put(KEY_DICK, stellplatz.getDickschiffe());
			cv.put(KEY_BEHINDERTENGERECHT, stellplatz.getBehindertengerecht());
			cv.put(KEY_DUSCHE, stellplatz.getDusche());
			cv.put(KEY_TOILETTE, stellplatz.getToilette());
			cv.put(KEY_BROETCHEN, stellplatz.getBroetchen());
			cv.put(KEY_INTERNET, stellplatz.getInternet());
			cv.put(KEY_WOHNWAGEN, stellplatz.getWohnwagen());
			cv.put(KEY_HUNDE, stellplatz.getHunde());
			
			cv.put(KEY_PREIS, stellplatz.getPreis());
			cv.put(KEY_STERNE, stellplatz.getSterne());
			cv.put(KEY_BEWERTUNGEN, stellplatz.getBewertungen());
			cv.put(KEY_ANZAHL, stellplatz.getAnzahl());
			cv.put(KEY_GANZJAEHRIG, stellplatz.getGanzjaehrig());
			cv.put(KEY_BILD, stellplatz.getBild());
			cv.put(KEY_EMPFEHLUNG, stellplatz.getEmpfehlung());
			cv.put(KEY_VORTEILSPLATZ, stellplatz.getVorteilsplatz());
			cv.put(KEY_CLUBVORTEIL, stellplatz.getClubvorteil());
			cv.put(KEY_CLUBVORTEIL_DETAIL, stellplatz.getClubvorteil_detail());
			cv.put(KEY_KONTAKT_TELEFON, stellplatz.getKontakt_telefon());
			

			// insert always adds a new row with a fresh _id, even when a row with the same nummer
			// already exists. It returns the new row id, or -1 on error.
			ii = db.insert(TABLE_NAME, null, cv);
			db.close();

			// So true means one row was written. For example, a first insert returns id 1 and the
			// method returns true; an insert that fails returns -1 and the method returns false.
			if (ii == -1) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	
	
	
	public boolean updateStellplatz(Stellplatz pstellplatz) {
		
		
		synchronized (syncRoot) {
			long ia = 0;
			SQLiteDatabase db = this.getWritableDatabase();
			// nummer comes from an int, so the filter is plain numeric text such as nummer=42, and
			// no bound arguments are needed.
			String strFilter = KEY_NUMMER + "=" + pstellplatz.getNummer();
			ContentValues cv = new ContentValues();
						
			// nummer is written back with the value it already has, so the row keeps its place
			// under the same key.
			cv.put(KEY_NUMMER, pstellplatz.getNummer());
			cv.put(KEY_LAT, pstellplatz.getLatitude());
			cv.put(KEY_LONG, pstellplatz.getLongitude());
			cv.put(KEY_NAME, pstellplatz.getName());
			cv.put(KEY_TYP, pstellplatz.getTyp());
			cv.put(KEY_LAND, pstellplatz.getLand());
			cv.put(KEY_STRASSE, pstellplatz.getStrasse());
			cv.put(KEY_PLZ, pstellplatz.getPlz());
			cv.put(KEY_ORT, pstellplatz.getOrt());
			cv.put(KEY_WASSER, pstellplatz.getWasser());
			cv.put(KEY_VE, pstellplatz.getVe());
			cv.put(KEY_STROM, pstellplatz.getStrom());
			cv.put(KEY_DICK, pstellplatz.getDickschiffe());
			cv.put(KEY_BEHINDERTENGERECHT, pstellplatz.getBehindertengerecht());
			cv.put(KEY_DUSCHE, pstellplatz.getDusche());
			cv.put(KEY_TOILETTE, pstellplatz.getToilette());
			cv.put(KEY_BROETCHEN, pstellplatz.getBroetchen());
			cv.put(KEY_INTERNET, pstellplatz.getInternet());
			cv.put(KEY_WOHNWAGEN, pstellplatz.getWohnwagen());
			cv.put(KEY_HUNDE, pstellplatz.getHunde());
			
			cv.put(KEY_PREIS, pstellplatz.getPreis());
			cv.put(KEY_STERNE, pstellplatz.getSterne());
			cv.put(KEY_BEWERTUNGEN, pstellplatz.getBewertungen());
			cv.put(KEY_ANZAHL, pstellplatz.getAnzahl());
			cv.put(KEY_GANZJAEHRIG, pstellplatz.getGanzjaehrig());
			cv.put(KEY_BILD, pstellplatz.getBild());
			cv.put(KEY_EMPFEHLUNG, pstellplatz.getEmpfehlung());
			cv.put(KEY_VORTEILSPLATZ, pstellplatz.getVorteilsplatz());
			cv.put(KEY_CLUBVORTEIL, pstellplatz.getClubvorteil());
			cv.put(KEY_CLUBVORTEIL_DETAIL, pstellplatz.getClubvorteil_detail());
			cv.put(KEY_KONTAKT_TELEFON, pstellplatz.getKontakt_telefon());
			

			// update reports how many rows changed, so the result is false when no row has this
			// nummer. Every row sharing the nummer gets the same values.
			ia = db.update(TABLE_NAME, cv, strFilter, null);
			db.close();

			if (ia < 1) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	
	public Stellplatz getStellplatz(int pnummer) {
		synchronized (syncRoot) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = null;
			try {
				// LIKE without wildcard characters compares the text form of nummer to the quoted
				// number, so pnummer 42 matches only a nummer of 42. If several rows share the
				// nummer, the first row the query returns is used.
				cur = db.rawQuery(
						"SELECT _id, nummer, lat, long, name, typ, land, strasse, plz, ort, "
						+ " wasser, ve, strom, dickschiffe, behindertengerecht, dusche, toilette, "
						+ "broetchen, internet, wohnwagen, hunde, preis, sterne, bewertungen, anzahl, ganzjaehrig, "
						+ "bild, empfehlung, vorteilsplatz,clubvorteil, clubvorteil_detail, kontakt_telefon "
						+ "FROM " + TABLE_NAME + " WHERE " +
						KEY_NUMMER + " LIKE '"+ String.valueOf(pnummer) + "';", null);
				// When nothing matches, moveToFirst leaves the cursor before the first row, the
				// next read throws, and the catch turns that into a null result.
				cur.moveToFirst();
				// Columns are looked up by name, so the SELECT list order does not matter here,
				// unlike in getAllStellplaetze.
				Stellplatz stellplatz  = new Stellplatz(cur.getInt(cur.getColumnIndex(KEY_NUMMER)),
												cur.getDouble(cur.getColumnIndex(KEY_LAT)),
												cur.getDouble(cur.getColumnIndex(KEY_LONG)),
												cur.getString(cur.getColumnIndex(KEY_NAME)),
												cur.getString(cur.getColumnIndex(KEY_TYP)),
												cur.getString(cur.getColumnIndex(KEY_LAND)),
												cur.getString(cur.getColumnIndex(KEY_STRASSE)),
												cur.getString(cur.getColumnIndex(KEY_PLZ)),
												cur.getString(cur.getColumnIndex(KEY_ORT)),
												cur.getString(cur.getColumnIndex(KEY_WASSER)),
												cur.getString(cur.getColumnIndex(KEY_VE)),
												cur.getString(cur.getColumnIndex(KEY_STROM)),
												cur.getString(cur.getColumnIndex(KEY_DICK)),
												cur.getString(cur.getColumnIndex(KEY_BEHINDERTENGERECHT)),
												cur.getString(cur.getColumnIndex(KEY_DUSCHE)),
												cur.getString(cur.getColumnIndex(KEY_TOILETTE)),
												cur.getString(cur.getColumnIndex(KEY_BROETCHEN)),
												cur.getString(cur.getColumnIndex(KEY_INTERNET)),
												cur.getString(cur.getColumnIndex(KEY_WOHNWAGEN)),
												cur.getString(cur.getColumnIndex(KEY_HUNDE)),
												cur.getString(cur.getColumnIndex(KEY_PREIS)),
												cur.getString(cur.getColumnIndex(KEY_STERNE)),
												cur.getString(cur.getColumnIndex(KEY_BEWERTUNGEN)),
												cur.getString(cur.getColumnIndex(KEY_ANZAHL)),
												cur.getString(cur.getColumnIndex(KEY_GANZJAEHRIG)),
												cur.getString(cur.getColumnIndex(KEY_BILD)),
												cur.getString(cur.getColumnIndex(KEY_EMPFEHLUNG)),
												cur.getString(cur.getColumnIndex(KEY_VORTEILSPLATZ)),
												cur.getString(cur.getColumnIndex(KEY_CLUBVORTEIL)),
												cur.getString(cur.getColumnIndex(KEY_CLUBVORTEIL_DETAIL)),
												cur.getString(cur.getColumnIndex(KEY_KONTAKT_TELEFON))
										);

				// The finally block still closes the cursor and the connection after this return.
				return stellplatz;
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("vorhanden", "no" );

			} finally {
				cur.close();
				db.close();
			}
			// Reached only after the catch block, so null means no matching row or a failed read.
			return null;
		}
	}
	
	public List<Stellplatz> getAllStellplaetze() {
		
		synchronized (syncRoot) {
			List<Stellplatz> stellplaetze = new ArrayList<Stellplatz>();
			// SELECT * returns columns in CREATE TABLE order, which is what the index-based reads
			// below depend on. Index 0 is _id, which is skipped.
			String selectQuery = "SELECT  * FROM " + TABLE_NAME;
		 
			// A writable connection is opened although the method only reads.
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
		 
			
			try {
				// An empty table makes moveToFirst return false, so the loop is skipped and an
				// empty list is returned rather than null.
				if (cursor.moveToFirst()) {
					do {
						Stellplatz stellplatz = new Stellplatz();
						// nummer, lat and long are read as text and parsed, so each must be
						// non-null and numeric. For example, nummer 42 arrives as "42" and becomes
						// 42. A null or non-numeric value throws, and the finally closes the
						// cursor and connection as the exception propagates.
						stellplatz.setNummer(Integer.parseInt(cursor.getString(1)));
						stellplatz.setLatitude(Double.parseDouble(cursor.getString(2)));
						stellplatz.setLongitude(Double.parseDouble(cursor.getString(3)));
						// Indices 4 to 31 follow the column order in onCreate one by one, so
						// inserting a column there shifts every later index and would silently
						// fill the wrong setters.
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
						
						
						
		
						
						// One Stellplatz is created per row, so rows that share a nummer appear as
						// separate list entries, in the order the query returns them.
						stellplaetze.add(stellplatz);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
				db.close();
			}
			return stellplaetze;
		}
	}
}
