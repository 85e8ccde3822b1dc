/*
 * Searches for pitches around a given position and lists the ones that pass the amenity filters.
 * The position comes from the launching intent and the radius from a seek bar. The search button
 * calls downloadData, which runs on a background thread. There it fetches the nearby list from
 * DataBaseAlle once per radius, filters it by the checked boxes and the price switch, and refills
 * DataBaseUmgebung with the kept entries. Back on the UI thread, starteRecyclerView sorts and
 * shows the result and ends the busy state the button started. The map button and a menu item open
 * OsmUmgebungActivity with the same position and a value derived from the radius.
 */
package de.belvitix.ralbus.umgebung_gps_neu

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.NavUtils
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import de.belvitix.ralbus.MainActivity
import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.database.DataBaseUmgebung
import de.belvitix.ralbus.dialogs.DetailIconDialog
import de.belvitix.ralbus.dialogs.UmgebungKarteDialog
import de.belvitix.ralbus.funktionen.LoadingSpinner
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.funktionen.Stellplatz
import de.belvitix.ralbus.openstreet.OsmUmgebungActivity

import java.util.Collections

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class UmgebungActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView

    /**
     * Unfiltered result of the last fetch for the current radius. An empty list tells downloadData
     * to fetch again.
     */
    var liste: List<Stellplatz> = emptyList()

    /**
     * Search centre. Both coordinates stay 0.0 when the intent has no "lat" extra, and lon also
     * defaults to 0.0 when only lat is present.
     */
    internal var lat = 0.0
    internal var lon = 0.0

    lateinit var su: SpfUtil
    lateinit var umgDb: DataBaseUmgebung
    lateinit var alleDb: DataBaseAlle

    internal var TAG = javaClass.simpleName

    /**
     * Radius passed to getUmgebungsList, set to seek-bar progress divided by 100. The initial 0.3
     * therefore matches umkreis 30 and the initial label. startOsm also derives its map value from
     * it.
     */
    internal var distance = 0.3

    /**
     * Raw seek-bar progress, used only for the radius label.
     */
    internal var umkreis = 30

    internal var plaetze = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_umgebung)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_umg)
        setSupportActionBar(toolbar)


        su = SpfUtil(this)
        alleDb = DataBaseAlle(this)
        umgDb = DataBaseUmgebung(this)

        val fabMap = findViewById<FloatingActionButton>(R.id.fab_map)

        recyclerView = findViewById(R.id.rv_umgebung_sp_liste)

        val tvUmkreis = findViewById<TextView>(R.id.tv_umkreis)
        tvUmkreis.text = "Suchradius 30 Km"

        // Shows the spinner for one second before the search button is made visible; see buttonOn.
        buttonOn()

        if (intent.hasExtra("lat")) {
            lat = intent.getDoubleExtra("lat", 0.0)
            lon = intent.getDoubleExtra("lon", 0.0)
        }

        val btUmg = findViewById<Button>(R.id.btn_umgebungssuche)

        // plaetze is cleared before the new search. The spinner shown here and the disabled button
        // stay so until starteRecyclerView finishes.
        btUmg.setOnClickListener {
            btUmg.isEnabled = false
            plaetze.clear()
            // downloadData returns at once and the list arrives later through starteRecyclerView.
            // The spinner turned on next therefore covers the background work.
            downloadData()
            anzeigen()
            fabMap.show()
        }

        val seekBar: SeekBar = findViewById(R.id.seekBar2)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {

                // Example: progress 45 gives distance 0.45 and the label 45.
                distance = i / 100.0
                umkreis = i
                // A new radius needs a new list; the next search fetches it.
                liste = emptyList()

                val tvskmSek = findViewById<TextView>(R.id.tv_umkreis)
                tvskmSek.text = getString(R.string.umgebung_activity_umgebung, umkreis.toString())
                Log.e(TAG, distance.toString())

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        fabMap.setOnClickListener {
            startOsm()
        }
    }

    fun stoppen() {
        val myspinner = findViewById<LoadingSpinner>(R.id.loading_spinner)
        myspinner.visibility = View.GONE
    }

    fun anzeigen() {
        val myspinner = findViewById<LoadingSpinner>(R.id.loading_spinner)
        myspinner.visibility = View.VISIBLE
    }

    fun downloadData() {

        doAsync {
            Log.d(TAG, "Async läuft")

            // Emptying the table first means that afterwards it holds exactly the entries this
            // search keeps, matching auswahlanzeige.
            umgDb.removeAll()

            val auswahlanzeige = arrayListOf<Stellplatz>()

            // The list is fetched only while it is empty. Later searches with the same radius
            // filter the cached list; moving the seek bar empties it, so the next search fetches.
            if (liste.size < 1) {
                liste = alleDb.getUmgebungsList(lat, lon, distance)
                Log.e("Eingabe : ", "Neue Liste erstellt : " + liste.size)
            }

            Log.e(TAG, "Stelllätze in liste : " + liste.size)

            if (liste.size > 0) {

                // Each checked box drops entries whose matching field is the string "0". Any other
                // value passes, and an unchecked box filters nothing. An entry is kept only if no
                // check sets auswahl to false.
                for (pz in 0..liste.size - 1) {

                    val strom = findViewById<CheckBox>(R.id.cb_strom_umg)
                    var auswahl = true
                    if (strom.isChecked && liste[pz].strom == "0") {
                        auswahl = false
                    }
                    val wc = findViewById<CheckBox>(R.id.cb_wc_umg)
                    if (wc.isChecked && liste[pz].toilette == "0") {
                        auswahl = false
                    }
                    val wasser = findViewById<CheckBox>(R.id.cb_wasser_umg)
                    if (wasser.isChecked && liste[pz].wasser == "0") {
                        auswahl = false
                    }
                    val chemie = findViewById<CheckBox>(R.id.cb_chemie_umg)
                    if (chemie.isChecked && liste[pz].ve == "0") {
                        auswahl = false
                    }
                    val hund = findViewById<CheckBox>(R.id.cb_hund_umg)
                    if (hund.isChecked && liste[pz].hunde == "0") {
                        auswahl = false
                    }
                    val dusche = findViewById<CheckBox>(R.id.cb_dusche_umg)
                    if (dusche.isChecked && liste[pz].dusche == "0") {
                        auswahl = false
                    }

                    val wohnmobil = findViewById<CheckBox>(R.id.cb_wohnwagen_umg)
                    if (wohnmobil.isChecked && liste[pz].wohnwagen == "0") {
                        auswahl = false
                    }

                    val internet = findViewById<CheckBox>(R.id.cb_wlan_umg)
                    if (internet.isChecked && liste[pz].internet == "0") {
                        auswahl = false
                    }

                    // With the price switch on, entries whose preis is above 5 are dropped. For
                    // example, "4.5" stays, "7" is dropped, and exactly 5 stays. Text that parses
                    // as neither Double nor Int is logged with the entry's nummer, and the entry
                    // is kept.
                    val preis = findViewById<CheckBox>(R.id.sw_preis_umg)

                    if (preis.isChecked) {
                        try {
                            val price = liste[pz].preis.toDouble()

                            if (price > 5) {
                                auswahl = false
                            }
                        } catch (e: Exception) {
                            try {
                                val price = liste[pz].preis.toInt()

                                if (price > 5) {
                                    auswahl = false
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, liste[pz].nummer.toString() + " Fehler!")
                            }
                        }
                    }

                    if (auswahl) {
                        auswahlanzeige.add(liste[pz])
                        umgDb.addStellplatz(liste[pz])
                    }
                }
            } else {
                Log.e("Warten... : ", liste.size.toString())
            }

            // Results go back to the UI thread because starteRecyclerView changes views and shows
            // toasts.
            uiThread {

                Log.e(TAG, "Stelllätze in auswahl : " + auswahlanzeige.size)

                starteRecyclerView(auswahlanzeige)
            }
        }
    }

    /**
     * Ends a search started by the button. It reports the count in a toast, sorts a non-empty
     * selection using Stellplatz's own ordering, and installs a fresh adapter. It then undoes the
     * spinner and the disabled button.
     */
    fun starteRecyclerView(auswahlanzeige: ArrayList<Stellplatz>) {

        Log.e(TAG, "Anzeige!")

        if (auswahlanzeige.size < 1) {
            Log.e(TAG, "Keine Stellplätze gefunden")
            val toast = Toast.makeText(this, "Keine Plätze gefunden :(", Toast.LENGTH_SHORT)
            toast.show()
        } else {

            Log.e(TAG, "Stelllätze in sp : " + auswahlanzeige.size)

            Log.e(TAG, "Stelllätze in plaetze : " + plaetze.size)

            Collections.sort(auswahlanzeige)

            val toast = Toast.makeText(this, auswahlanzeige.size.toString() + " Stellplätze gefunden!", Toast.LENGTH_SHORT)
            toast.show()
        }
        // The adapter is replaced even when the selection is empty, so a search with no hits
        // clears the previous results.
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = UmgebungsAdapter(auswahlanzeige)

        // This hides the spinner that the search button showed before starting the background
        // work, and enables the button again.
        stoppen()
        findViewById<Button>(R.id.btn_umgebungssuche).isEnabled = true
    }

    /**
     * Returning true lets the inflated umgebungsliste menu be shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.umgebungsliste, menu)


        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {

                NavUtils.navigateUpTo(this, Intent(this, MainActivity::class.java))

            }

            R.id.action_hilfe_detaillist -> {
                showKarteDialog()
            }

            R.id.action_pictogramme_detaillist -> {

                showKartePictogramm()
            }

            R.id.suche_karte -> {

                // The map opens directly when su reports a connection. Otherwise a dialog asks
                // first: "Ja" opens the map anyway, and "Abbrechen" only closes the dialog.
                if (su.isOnline) {

                    startOsm()

                } else {
                    val d = AlertDialog.Builder(this)
                            .setMessage("Es steht keine Internetverbindung zur Verfügung\nSollen die Plätze angezeigt werden?")
                            .setCancelable(true).setTitle("Achtung")

                            .setNegativeButton("Abbrechen") { dialog, which -> dialog.dismiss() }.setPositiveButton("Ja") { dialog, which ->

                                startOsm()

                            }.create()

                    d.show()
                }
            }

        }

        // Every item, handled here or not, ends in the superclass call, and its result is
        // returned.
        return super.onOptionsItemSelected(item)

    }

    /**
     * Both dialog helpers show their fragment under the same tag, "fragment_edit_name".
     */
    private fun showKarteDialog() {
        val fm = supportFragmentManager

        val dialogFragment = UmgebungKarteDialog()

        dialogFragment.show(fm, "fragment_edit_name")
    }

    private fun showKartePictogramm() {
        val fm = supportFragmentManager

        val dialogFragment = DetailIconDialog()

        dialogFragment.show(fm, "fragment_edit_name")
    }

    /**
     * Maps the search radius to the "umk" extra. Below 0.2 it sends 12, above 0.5 it sends 8, and
     * in between it sends 10. For example, 0.1 gives 12, 0.3 gives 10, 0.6 gives 8, and both 0.2
     * and 0.5 give 10. The "db" extra names "umgebung", the same name as the DataBaseUmgebung that
     * downloadData refills.
     */
    private fun startOsm() {
        var umkr = 10.0
        if (distance < 0.2) {
            umkr = 12.0
        } else if (distance > 0.5) {
            umkr = 8.0
        }

        val intent = Intent(this, OsmUmgebungActivity::class.java)
        intent.putExtra("db", "umgebung")
        intent.putExtra("umk", umkr)
        intent.putExtra("lat", lat)
        intent.putExtra("lon", lon)
        startActivity(intent)
    }

    /**
     * Shows the spinner, waits one second on a background thread, then makes the search button
     * visible and hides the spinner again on the UI thread.
     */
    fun buttonOn() {

        anzeigen()
        doAsync {
            Thread.sleep(1000)
            uiThread {
                val button = findViewById<Button>(R.id.btn_umgebungssuche)
                button.visibility = View.VISIBLE

                stoppen()
            }
        }
    }


}
