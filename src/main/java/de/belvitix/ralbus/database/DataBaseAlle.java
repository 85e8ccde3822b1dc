/*
 * Rows map to Stellplatz objects in two directions: addStellplatz writes the fields by column
 * name, while leseStellplatz reads them back by column position. For that reason onCreate,
 * addStellplatz and leseStellplatz have to agree on the 32 columns. To replace the contents,
 * removeAll empties the table and each addStellplatz call then inserts one row. Reads go through
 * leseStellplatz, either for one place by nummer, for all places, or for those around a point,
 * while getAnzahl only counts. No connection is kept between calls, so the methods can be called
 * in any order.
 */
package de.belvitix.ralbus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import de.belvitix.ralbus.funktionen.Stellplatz;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all places of the directory, as UpdateActivity loads them from the CSV file. Same columns
 * as DataBaseUmgebung; every public method opens the database, works on it and closes it while
 * holding the shared lock.
 */
public class DataBaseAlle extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older file is
	 * opened.
	 */
	private static final int DB_VERSION = 2;
	public static String DB_NAME = "alle.db";
	public static String TABLE_NAME = "alle";

	/**
	 * Static, so calls are serialised across every DataBaseAlle instance, not only within one
	 * helper object.
	 */
	private static final Object syncRoot = new Object();

	private static final String KEY_ID = "_id";
	/**
	 * Lookup key for getStellplatz; the column has no unique constraint, so duplicate numbers can
	 * be stored.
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
	/**
	 * In getUmgebungsList results, whatever is stored here is replaced by a distance.
	 */
	private static final String KEY_EMPFEHLUNG = "empfehlung";
	private static final String KEY_VORTEILSPLATZ = "vorteilsplatz";
	private static final String KEY_CLUBVORTEIL = "clubvorteil";
	private static final String KEY_CLUBVORTEIL_DETAIL = "clubvorteil_detail";
	private static final String KEY_KONTAKT_TELEFON = "kontakt_telefon";

	/**
	 * Opens nothing yet: the file is created or upgraded on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public DataBaseAlle(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Called by SQLiteOpenHelper when the database file is new, and by onUpgrade after the drop.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here must match the positional indices in leseStellplatz.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
				+ KEY_NUMMER + " INTEGER, "+ KEY_LAT + " DOUBLE, " + KEY_LONG + " DOUBLE, " + KEY_NAME + " TEXT, " + KEY_TYP + " TEXT, "
				+ KEY_LAND + " TEXT, " +   KEY_STRASSE + " TEXT, " + KEY_PLZ + " TEXT, " + KEY_ORT + " TEXT, "
				+ KEY_WASSER + " TEXT, " + KEY_VE + " TEXT, " + KEY_STROM + " TEXT, " + KEY_DICK + " TEXT, "
				+ KEY_BEHINDERTENGERECHT + " TEXT, " + KEY_DUSCHE + " TEXT, " +KEY_TOILETTE + " TEXT, "
				+ KEY_BROETCHEN + " TEXT, " + KEY_INTERNET + " TEXT, " + KEY_WOHNWAGEN + " TEXT, " + KEY_HUNDE + " TEXT, "
				+ KEY_PREIS + " TEXT, " + KEY_STERNE + " TEXT, " + KEY_BEWERTUNGEN + " TEXT, " + KEY_ANZAHL + " TEXT, "+ KEY_GANZJAEHRIG + " TEXT, "
				+ KEY_BILD + " TEXT, " + KEY_EMPFEHLUNG + " TEXT, " + KEY_VORTEILSPLATZ + " TEXT, " + KEY_CLUBVORTEIL + " TEXT, "+ KEY_CLUBVORTEIL_DETAIL + " TEXT, "
				+ KEY_KONTAKT_TELEFON + " TEXT);");

		Log.d("ContentValues", "Tabelle" + TABLE_NAME + " neu angelegt");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int pOldVersion, int pNewVersion) {
		// The places come again with the next update, so the table is rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		// Reusing onCreate keeps an upgraded table identical to a freshly created one.
		onCreate(db);
	}

	/**
	 * Deletes every row; because the key is AUTOINCREMENT, SQLite keeps its sequence counter, so
	 * rows added afterwards get _id values above the deleted ones.
	 */
	public void removeAll() {
		synchronized (syncRoot) {
			SQLiteDatabase db = this.getWritableDatabase();
			try {
				db.delete(TABLE_NAME, null, null);
			} finally {
				db.close();
			}
		}
	}

	public boolean addStellplatz(Stellplatz stellplatz) {
		synchronized (syncRoot) {
			SQLiteDatabase db = this.getWritableDatabase();
			// Values are keyed by column name, so the order of these puts does not matter; _id is
			// left out and assigned by SQLite.
			ContentValues cv = new ContentValues();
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
			try {
				// insert returns the new row id, or -1 if the row could not be stored.
				return db.insert(TABLE_NAME, null, cv) != -1;
			} finally {
				// Closed in finally, so the connection is released even if insert throws.
				db.close();
			}
		}
	}

	/**
	 * Returns null when no place has this nummer.
	 */
	public Stellplatz getStellplatz(int pnummer) {
		synchronized (syncRoot) {
			SQLiteDatabase db = this.getReadableDatabase();
			// The number is bound as text; the INTEGER column affinity converts it, so 42 matches
			// a stored 42.
			Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_NUMMER + " = ?",
					new String[] { String.valueOf(pnummer) });
			try {
				// moveToFirst is false on an empty result, which gives null; with duplicate
				// numbers only the first row the query returns is read.
				return cur.moveToFirst() ? leseStellplatz(cur) : null;
			} finally {
				// The cursor is closed before the database it reads from.
				cur.close();
				db.close();
			}
		}
	}

	public List<Stellplatz> getAllStellplaetze() {
		synchronized (syncRoot) {
			List<Stellplatz> stellplaetze = new ArrayList<Stellplatz>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
			try {
				// A fresh cursor stands before the first row, so moveToNext visits each row once;
				// an empty table leaves the list empty, not null.
				while (cursor.moveToNext()) {
					stellplaetze.add(leseStellplatz(cursor));
				}
			} finally {
				cursor.close();
				db.close();
			}
			return stellplaetze;
		}
	}

	// Counts the rows without reading them, for the start screens' place count.
	public long getAnzahl() {
		synchronized (syncRoot) {
			SQLiteDatabase db = this.getReadableDatabase();
			try {
				// Runs a COUNT query; an empty table gives 0, which DatenbankService reports as
				// UPDATE.
				return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Places whose lat and long both lie within plus or minus distance degrees of the point, e.g.
	 * 0.3 for the slider's 30 km. The distance from the point in metres goes into empfehlung
	 * (UmgebungsAdapter shows it as km; the lists sort on it).
	 */
	public ArrayList<Stellplatz> getUmgebungsList(double lat, double lon, double distance) {
		synchronized (syncRoot) {
			ArrayList<Stellplatz> stellplaetze = new ArrayList<Stellplatz>();
			SQLiteDatabase db = this.getReadableDatabase();
			// The bounds are bound as text and converted by the REAL affinity of the DOUBLE
			// columns, and BETWEEN includes both ends. Example: lat 51.4, lon 10.0 and distance
			// 0.3 give 51.1 to 51.7 and 9.7 to 10.3. At that latitude 0.3 degrees span about 33 km
			// north-south but only about 21 km east-west, and the corners lie farther from the
			// point than either.
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_LAT + " BETWEEN ? AND ? AND "
					+ KEY_LONG + " BETWEEN ? AND ?", new String[] { String.valueOf(lat - distance),
					String.valueOf(lat + distance), String.valueOf(lon - distance), String.valueOf(lon + distance) });
			try {
				// A one-element array reused for every row; distanceBetween writes its result into
				// index 0, overwriting the previous row's value.
				float[] entfernung = new float[1];
				while (cursor.moveToNext()) {
					Stellplatz stellplatz = leseStellplatz(cursor);
					Location.distanceBetween(lat, lon, stellplatz.getLatitude(), stellplatz.getLongitude(), entfernung);
					// Rounded to a whole number, e.g. 12345.6 becomes "12346".
					stellplatz.setEmpfehlung(String.valueOf(Math.round(entfernung[0])));
					stellplaetze.add(stellplatz);
				}
			} finally {
				cursor.close();
				db.close();
			}
			return stellplaetze;
		}
	}

	// Reads the row by position: _id at 0, then the columns in the order onCreate declares them.
	private Stellplatz leseStellplatz(Cursor cursor) {
		// Sized 32 so each index equals its column index; slots 0 to 3 stay unused because those
		// columns are read as int and double below.
		String[] s = new String[32];
		// Reads the text columns 4 to 31, name through kontakt_telefon.
		for (int i = 4; i < 32; i++) {
			s[i] = cursor.getString(i);
		}
		// The constructor takes the 31 values after _id in column order, so nummer, lat and long
		// come straight from the cursor.
		return new Stellplatz(cursor.getInt(1), cursor.getDouble(2), cursor.getDouble(3), s[4], s[5], s[6],
				s[7], s[8], s[9], s[10], s[11], s[12], s[13], s[14], s[15], s[16], s[17], s[18], s[19],
				s[20], s[21], s[22], s[23], s[24], s[25], s[26], s[27], s[28], s[29], s[30], s[31]);
	}
}
