/*
 * Lists the places near a position handed in through the intent and opens them on a map. onCreate
 * reads the extras, lets UmgebungsViewModel load the nearby Stellplatz list once per ViewModel,
 * then gives that list to an UmgebungsAdapter in a RecyclerView. The LiveData observer only makes
 * the adapter redraw; the list itself reaches the adapter just once, in initRecyclerView. The
 * floating button and the map menu item both lead to starteKartenAnzeige, which picks the OSM or
 * the Google map activity from a preference; the menu path first asks for confirmation when
 * SpfUtil reports no connection.
 */
package de.belvitix.ralbus.umgebungssuche

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.google.android.gms.maps.model.LatLng
import de.belvitix.ralbus.R
import de.belvitix.ralbus.dialogs.DetailIconDialog
import de.belvitix.ralbus.dialogs.UmgebungKarteDialog
import de.belvitix.ralbus.funktionen.DividerItemDecoration
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.funktionen.Stellplatz
import de.belvitix.ralbus.google_maps.GoogleUmgebungActivity
import de.belvitix.ralbus.openstreet.OsmUmgebungActivity
import de.belvitix.ralbus.umgebung_gps_neu.UmgebungsAdapter
import java.util.ArrayList

class GpsUmkreisListeActivity : AppCompatActivity() {
    internal lateinit var plaetze: ArrayList<String>
    private var mAdapter: UmgebungsAdapter? = null
    internal lateinit var recyclerView: RecyclerView
    internal lateinit var meinePosition: LatLng
    internal lateinit var umgebungsViewModel: UmgebungsViewModel
    private var lat: Double = 0.toDouble()
    private var lon: Double = 0.toDouble()
    private var wert: Double = 0.toDouble()
    internal lateinit var prefs: SharedPreferences
    internal lateinit var su: SpfUtil
    private var platznummer: Int = 0
    private val TAG = "GpsUmkreisListe"
    internal var platz: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_umkreis)
        su = SpfUtil(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        plaetze = ArrayList()
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Missing extras fall back to 0.0 and 0, so a launch without them centres the search on
        // 0,0 and passes place number 0 to the Google map.
        lat = intent.getDoubleExtra("lat", 0.0)
        lon = intent.getDoubleExtra("lon", 0.0)
        wert = intent.getDoubleExtra("wert", 0.0)
        platznummer = intent.getIntExtra("nr", 0)
        Log.e(TAG, platz)
        val extras = intent.extras
        // The intent must carry extras, otherwise the !! throws; a missing "platz" leaves the
        // title null.
        platz = extras!!.getString("platz")
        supportActionBar!!.setTitle(platz)
        meinePosition = LatLng(lat, lon)

        // ViewModelProviders returns the same UmgebungsViewModel across configuration changes, so
        // the early return in init keeps the first loaded list.
        umgebungsViewModel = ViewModelProviders.of(this).get<UmgebungsViewModel>(UmgebungsViewModel::class.java)
        umgebungsViewModel.init(this, lat, lon)
        // mAdapter is still null here and is set by initRecyclerView below; this works because
        // LiveData delivers to an observer only once the activity is started, which is after
        // onCreate returns.
        umgebungsViewModel.stellplatzList!!.observe(this, Observer<List<Stellplatz>> { mAdapter!!.notifyDataSetChanged() })

        recyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView

        initRecyclerView()


        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Unlike the menu item, the button opens the map without checking the connection.
        findViewById<FloatingActionButton>(R.id.umk_map).setOnClickListener { starteKartenAnzeige() }
    }

    private fun initRecyclerView() {
        // The adapter keeps the list value present now; init sets that value only once, so the
        // later observer call just redraws these same items.
        val stellplatzList = umgebungsViewModel.stellplatzList!!.value
        mAdapter = UmgebungsAdapter(stellplatzList)

        recyclerView.setHasFixedSize(true)
        // content does not change the layout size of the RecyclerView
        val mLayoutManager = LinearLayoutManager(applicationContext)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = mAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.umgebungsliste, menu)

        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_hilfe_detaillist -> showKarteDialog()
            R.id.action_pictogramme_detaillist -> showKartePictogramm()
            // When offline the user may still confirm with "Ja" and open the map anyway;
            // "Abbrechen" only closes the dialog.
            R.id.suche_karte -> if (su.isOnline()) {
                starteKartenAnzeige()
            } else {
                val alert = AlertDialog.Builder(this@GpsUmkreisListeActivity).setMessage("Es steht keine Internetverbindung zur Verfügung\nSollen die Plätze angezeigt werden?").setCancelable(true).setTitle("Achtung").setNegativeButton("Abbrechen") { dialog, _ -> dialog.dismiss() }.setPositiveButton("Ja") { _, _ -> starteKartenAnzeige() }

                alert.create().show()


            }
        }

        // Handled items also fall through to the superclass, whose result is returned instead of
        // true.
        return super.onOptionsItemSelected(item)
    }

    private fun showKarteDialog() {

        val fragmentManager = supportFragmentManager
        val dialogFragment = UmgebungKarteDialog()
        // Both dialogs are shown under the same fragment tag.
        dialogFragment.show(fragmentManager, "fragment_edit_name")
    }

    private fun showKartePictogramm() {

        val fragmentManager = supportFragmentManager
        val dialogFragment = DetailIconDialog()
        dialogFragment.show(fragmentManager, "fragment_edit_name")
    }

    private fun starteKartenAnzeige() {
        // With cb_online_karte set, the map gets coordinates, title and a fixed 10.0 under "umk".
        // Otherwise the Google map gets "umkreis" and the place number under "sp".
        if (prefs.getBoolean("cb_online_karte", false)) {

            val mapIntent = Intent(this@GpsUmkreisListeActivity, OsmUmgebungActivity::class.java)
            mapIntent.putExtra("db", "umkreis")
            mapIntent.putExtra("lat", lat)
            mapIntent.putExtra("lon", lon)
            mapIntent.putExtra("platz", this.platz)
            mapIntent.putExtra("umk", 10.0)
            startActivity(mapIntent)
        } else {
            val mapIntent = Intent(this@GpsUmkreisListeActivity, GoogleUmgebungActivity::class.java)
            mapIntent.putExtra("art", "umkreis")
            mapIntent.putExtra("sp", platznummer)
            startActivity(mapIntent)
        }
    }
}
