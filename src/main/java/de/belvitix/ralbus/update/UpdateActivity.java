package de.belvitix.ralbus.update;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.belvitix.ralbus.R;
import de.belvitix.ralbus.database.DataBaseAlle;
import de.belvitix.ralbus.funktionen.CSVFile;
import de.belvitix.ralbus.funktionen.SpfUtil;
import de.belvitix.ralbus.funktionen.Stellplatz;
import de.belvitix.ralbus.funktionen.ValidateUser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Replaces the whole place database from a CSV download in three chained AsyncTasks. downloadDaten
 * writes update.spf, verarbeiteDaten parses it into resultList, and erstelleDatabase clears and
 * refills the database before zeigeListe records the result. Each step starts the next from its
 * onPostExecute, so the steps never overlap.
 */
public class UpdateActivity extends AppCompatActivity {

    // activity only to update Database by using the belvitix.csv export

    // Tag for debugging
    private static final String TAG = UpdateActivity.class.getSimpleName();
    // the One and Only Database Handler
    DataBaseAlle myDb;
    // Ziel oder Quelle für CSV
    String daten = "default";

    File documentsPath;

    String adresse = "";

    private static final int INT_ID_OF_YOUR_REQUEST = 123;
    private TextView logview, counter;
    private ProgressBar progressBar;
    Button bu, fertig;
    private String datum;           // zeigt wann Prozess ausgeführt wurde
    Integer count = 1;              // für Progress, ähnlich wie counter

    /**
     * Static so the parse task and the import task share the parsed rows. Row 0 is the header.
     */
    private static List<String[]> resultList= new ArrayList<>();
    private static InputStream is = null;
    List<Stellplatz> spfListe = new ArrayList<>();


    boolean KOMPLETTUPDATE = false;
    // Hilfsfunktionen für Preferences und Toasts
    SpfUtil su;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry a "daten" extra; without any extras this line throws.
        // Only "belvitix" selects the first address.
        daten = extras.getString("daten");           // wo liegt die csv Datei
        if (daten.equals("belvitix")) {
            adresse = "https://data.example/data/rbapp/YOUR_DATA_TOKEN.csv";
        } else {
            adresse = "https://data.example/data/rbapp/default.csv";
        }
        // Zieldatei für den Download der CSV Daten
        documentsPath = new File(getFilesDir(), "update.spf");

        logview = findViewById(R.id.LogView);
        TextView head = findViewById(R.id.header_update);
        counter = findViewById(R.id.tv_counter);
        logview.setMovementMethod(new ScrollingMovementMethod());

        progressBar = findViewById(R.id.progressBar);
        bu = findViewById(R.id.btn_updateGo);
        fertig = findViewById(R.id.btn_fertig);
        su = new SpfUtil(this);

        // Prüfe Version für Button Einloggen oder Demo
        ValidateUser validateUser = new ValidateUser(this);
        boolean isValid = validateUser.validPasswort();

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Date resultdate = new Date((new Date()).getTime());
        System.out.println(sdf.format(resultdate));
        datum = sdf.format(resultdate);         // Heutiges Datum

        myDb =  new DataBaseAlle(this);         // hole Instanz von Datenbank

        // wenn kein Update gemacht wurde, es fehlt auf jeden Fall die Update Flag
        if (su.getPrefString("updatetime").isEmpty()) {
            // An empty updatetime means no run has finished or been cancelled, because both
            // zeigeListe and the import's onCancelled write it.
            head.append("Das Update wurde bisher noch nie ausgeführt. Wir empfehlen das" +
                    " Update vor der Reise, oder nach Bedarf auszuführen, damit die Daten aktuell sind.");
        } else {
                try {
                    // The import deletes the old data before inserting, so an interrupted run
                    // leaves a partial table. Fewer than 19000 rows is read as such a run.
                    spfListe = myDb.getAllStellplaetze();
                    // falls weniger als 19000 vorhanden, dann wurde update abgebrochen
                    if (spfListe.size() < 19000) {
                        head.append("Das letzte Update wurde wahrscheinlich abgebrochen, es befinden sich " +
                                "nur : " + spfListe.size() + " Stellplätze in der Datenbank. Das bedeutet, dass Dir " +
                                "viele Plätze fehlen. Du solltest das Update erneut anstoßen\n" +
                                "Bitte warten, bis das Update vollständig ausgeführt wurde.");
                    } else {
                        head.append("Update wurde am : " + su.getPrefString("updatetime") + "\n erfolgreich ausgeführt");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // ob Demo- oder PLUS Version
        if (!isValid) {
            head.append("\nDa deine Zugangsdaten Falsch sind, bekommst Du eine Kleine Auswahl" +
                    " von Stellplätzen. Damit kannst Du die App ausprobieren und in Ruhe Testen\n");
            bu.setText(R.string.btn_text_einloggen);
        }

        // if no Counter, fill up with default count
        if (su.getPrefInt("updatecount") < 22000) {
            // Raises a low stored count to the fixed value 22115. Larger stored counts, such as
            // one saved by zeigeListe, stay as they are.
            su.SavePrefInteger("updatecount", 22115);
        }
    }

    // Button Pressed, start Download, Verarbeitung und Import
    public void datenHolen(View view) {
                new downloadDaten().execute();   // Start Download, erster Schritt
                logview.setText("-------Starte Update-------\n\nlade Daten herunter...");
                // Hidden so the chain cannot be started a second time from the button.
                bu.setVisibility(View.GONE);
    }

    public void zeigeListe() {
        // Both saved values come from the database after the import, not from the CSV row count.
        spfListe = myDb.getAllStellplaetze();
        logview.append("\n--------Verarbeitung--------\nDie neue Datenbank enthält : " + (spfListe.size()+0)+" Plätze");
        // speichert Datum und Anzahl der Stellplätze
        su.SavePrefString("updatetime",datum + " mit " + spfListe.size() + " Stellplätzen");
        su.SavePrefInteger("updatecount",spfListe.size());
        fertig.setVisibility(View.VISIBLE);
    }

    // bei geänderter Konfiguration nur Hinweis, Update Button ausblenden
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only for configuration changes the activity handles itself. The button stays hidden
        // so no second update is started meanwhile.
        su.showToast("Bitte warten!");
        bu.setVisibility(View.GONE);
        super.onConfigurationChanged(newConfig);
    }

    // Beenden des Updates, Activity Ende
    public void updateFertig(View view) {
        finish();
    }

    // -------------------- ASYNC Download der Daten ------------------------------------
    @SuppressLint("StaticFieldLeak")
    private class downloadDaten extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            int result = 0;
            int lenghtOfFile = 0;

            Log.d(TAG, "Starte Download Thread...");

            URL url = null;

            try {
                url = new URL(adresse);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
            try {
                /* Open a connection to that URL. */
                URLConnection ucon = null;
                ucon = url.openConnection();

                ucon.connect();
                // This can be -1 when the server sends no length.
                lenghtOfFile = ucon.getContentLength();

                /*
                 * Define InputStreams to read from the URLConnection.
                 */

                // Both streams are closed on every path, also when reading or writing fails.
                try (InputStream inputStream = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(documentsPath)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        // Percentage for the bar, e.g. 512000 of 1024000 bytes gives 50. This
                        // needs a positive content length; without one the bar stays at 0.
                        if (lenghtOfFile > 0) {
                            result = (int) (total * 100 / lenghtOfFile);
                            publishProgress(result);
                        }
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    inputStream.close();
                }

            } catch (IOException e) {
                Log.e(TAG, e.toString());
                // Without the whole file nothing is parsed or imported: onCancelled follows.
                cancel(false);
                return "Download fehlgeschlagen!\n" + e.toString();
            }

            Log.d(TAG, "Thread Finished");
            return "Download erfolgreich beendet :)\nDateigröße :" + lenghtOfFile + "\n";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            logview.append("\n--------Download--------");
            logview.append("\nStarte Download");
            count = 1;
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        // waerend des Downloads
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            logview.append("\n" + result);
            progressBar.setVisibility(View.GONE);
            // Parsing starts only after the download stream and file have been closed.
            new verarbeiteDaten().execute();   // Start CSV
            Log.e(TAG, "Download fertig");
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            logview.append("\n" + result);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    // -- ASYNC starte Verarbeitung verarbeiteDaten() in Lower TextView
    @SuppressLint("StaticFieldLeak")
    private class verarbeiteDaten extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Kontrolle
            Log.d(TAG,documentsPath.getAbsolutePath());
            Log.d(TAG, String.valueOf(documentsPath.length()));
            String Fehler = "Bitte erst die belvitix.csv Datei vom Server laden!\n";

            // Without a file, the returned text is the hint to download first, resultList keeps
            // its previous contents, and the task is cancelled so that no import follows.
            if (documentsPath.exists()) {
                try {
                    is = new FileInputStream(documentsPath);
                } catch (IOException e) {
                    Log.e(TAG, "CSV Datei nicht gefunden!\n");
                }
                // read from file
                CSVFile csvFile;
                csvFile = new CSVFile(is);
                resultList = csvFile.read();

                Log.d(TAG, "Daten werden eingelesen...\nNeue Datei enthält: " + resultList.size() + " Stellplätze\n");

                String fehler1 = "\nDaten wurden erfolgreich verarbeitet...\nDie neue Datei enthält: " + resultList.size() + " Stellplätze";
                // Needs at least four parsed rows; with fewer the file is not usable, and the
                // import, which first deletes the stored places, must not run.
                if (resultList.size() < 4) {
                    cancel(false);
                    return Fehler;
                }
                String[] test = resultList.get(3);   // Stichprobe eines Platzes
                Log.d(TAG, test[1]);
                fehler1 = fehler1 + "\nFehler : Stellplätze mit z.B. fehlenden Koordinaten : " + csvFile.getCountFehler();
                Fehler = fehler1 + csvFile.getFailNumber() + "\n";
            } else {
                Log.e(TAG, "Bitte erst die belvitix.csv Datei vom Server laden!\n");
                cancel(false);
            }
            return Fehler;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            logview.append("\n-------Verarbeite Daten-------");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            logview.append("\n" + result);
            new erstelleDatabase().execute();   // und weiter im Text
            count = 1;
            // Progress updates reach the main thread only after this method returns, so the new
            // maximum is set before the import's first update.
            progressBar.setMax(resultList.size());
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }


        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            logview.append("\nDaten einlesen ist fehl geschlagen");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            logview.append("\nDaten einlesen ist fehl geschlagen");
        }
    }

    // -- ASYNC Datenbank erstellen aus resultList
    @SuppressLint("StaticFieldLeak")
    private class erstelleDatabase extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String Name = "fertig!";

            //-------- Datenbank aufbauen -----
            for ( int i = 1; i < resultList.size(); i++) {    // Spalten Header überspringen 0
                String[] Zeile = resultList.get(i);
                Stellplatz s;

                // A row that does not parse (too few fields, a non-numeric id or coordinate) and a
                // failed insert are only reported, and the loop goes on with the next row.
                try {
                    // Zeilen mit 31 Spalten haben kein letztes Feld, dann leer
                    if (Zeile.length == 31) {
                        // Column 12 is never passed on. Rows of exactly 31 fields get an empty
                        // last value, and any other row needs at least 32 fields. Fields 0 to 2
                        // must parse as an integer and two doubles.
                        s = new Stellplatz(Integer.parseInt(Zeile[0]), Double.parseDouble(Zeile[1]),
                            Double.parseDouble(Zeile[2]), Zeile[3], Zeile[4], Zeile[5], Zeile[6],
                            Zeile[7], Zeile[8], Zeile[9], Zeile[10], Zeile[11], Zeile[13],
                            Zeile[14], Zeile[15], Zeile[16], Zeile[17], Zeile[18], Zeile[19],
                            Zeile[20], Zeile[21], Zeile[22], Zeile[23], Zeile[24], Zeile[25],
                            Zeile[26], Zeile[27], Zeile[28], Zeile[29], Zeile[30], "" );
                    } else {
                        s = new Stellplatz(Integer.parseInt(Zeile[0]), Double.parseDouble(Zeile[1]),
                                Double.parseDouble(Zeile[2]), Zeile[3], Zeile[4], Zeile[5], Zeile[6],
                                Zeile[7], Zeile[8], Zeile[9], Zeile[10], Zeile[11], Zeile[13],
                                Zeile[14], Zeile[15], Zeile[16], Zeile[17], Zeile[18], Zeile[19],
                                Zeile[20], Zeile[21], Zeile[22], Zeile[23], Zeile[24], Zeile[25],
                                Zeile[26], Zeile[27], Zeile[28], Zeile[29], Zeile[30], Zeile[31]);
                    }
                    boolean isInserted = myDb.addStellplatz(s);
                    if (!isInserted) System.out.println("\n" + s.getNummer() + " = Fehler!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // count starts at 1 and rises before each publish, so after k rows it reads k+1.
                // Because resultList.size() includes the header, the bar reaches its maximum on
                // the last row; for example, 22116 rows end at 22116.
                count = count + 1;
                publishProgress(count);
            }
            return Name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            counter.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // Runs on the main thread before any insert. From here until the loop ends, the table
            // holds only part of the places.
            myDb.removeAll();                             // erst mal alte Plätze löschen
            spfListe = myDb.getAllStellplaetze();              // überprüfe ob wirklich alle gelöscht sind
            logview.append("\n--------Datenbank--------");
            logview.append("\n\nAlte Datenbank gelöscht\nOK");
            logview.append("\nDatenbank wird nun eingelesen, bitte warten!\n" +
                    "Dieser Vorgang kann je nachdem wie leistungsfähig dein Gerät ist " +
                    "mehrere Minuten dauern...");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            logview.append("\n" + result);
            progressBar.setVisibility(View.GONE);
            zeigeListe();
        }
        // für Ausgabe des Fortschritts
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
            counter.setText(values[0] + " Stellplätze eingelesen");
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Leaves updatetime non-empty, so the next start reports the row count instead of
            // "never run".
            su.SavePrefString("updatetime",datum + "abgebrochen\nBitte neu einlesen");
        }
    }
}
