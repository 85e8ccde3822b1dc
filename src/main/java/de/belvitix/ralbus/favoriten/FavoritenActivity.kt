/*
 * Lists saved favourite sites in a RecyclerView fed by FavoritenViewModel and offers menu actions
 * for help, an icon legend and a map view. The list is rebuilt from scratch in onCreate, on every
 * update signal from the view model and in each onResume, each time with a new adapter over the
 * view model's current list value. The map action starts OsmUmgebungActivity for the favourites
 * and, when the device reports no connection, asks the user first.
 */
package de.belvitix.ralbus.favoriten

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.NavUtils
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import de.belvitix.ralbus.MainActivity
import de.belvitix.ralbus.R
import de.belvitix.ralbus.dialogs.DetailIconDialog
import de.belvitix.ralbus.dialogs.FavoritenDialog
import de.belvitix.ralbus.funktionen.DividerItemDecoration
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.openstreet.OsmUmgebungActivity

class FavoritenActivity : AppCompatActivity() {

    /**
     * Stays null until onCreate looks it up, so the safe calls in initRecyclerView do nothing
     * before that point.
     */
    internal var recyclerView: RecyclerView? = null

    private var favoritenViewModel: FavoritenViewModel? = null

    internal var plaetze: ArrayList<String>? =null

    /**
     * Taken from the "platz" extra and shown as the action bar title; stays empty when the extra
     * is absent.
     */
    internal var platz: String? = ""

    internal var su: SpfUtil? = null
    internal var fm: FragmentManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_umkreis)
        su= SpfUtil(this)
        fm = supportFragmentManager
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        plaetze = ArrayList()

        favoritenViewModel = ViewModelProviders.of(this).get(FavoritenViewModel::class.java)
        // The view model is scoped to this activity and kept across configuration changes, yet
        // init runs again on every onCreate.
        favoritenViewModel!!.init(this)

        // Each update signal rebuilds the whole list with a new adapter instead of notifying the
        // existing one.
        favoritenViewModel!!.mIsUpdating().observe(this, Observer {
            initRecyclerView()
        })

        if (intent.hasExtra("platz")) {
            val intent = intent
            val extras = intent.extras
            platz = extras!!.getString("platz")
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.title = platz
            }
        }

        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // On first start onResume follows directly, so the list is built twice in a row.
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val stellplatzList = favoritenViewModel!!.getStellplatzList() //Liste für RecyclerView
        // This value can be null while the LiveData holds nothing yet; it goes to the adapter
        // unchanged.
        val list = stellplatzList.value
        val adapter = FavoritenAdapter(fm,list)
        recyclerView?.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(getApplicationContext())
        recyclerView?.layoutManager = mLayoutManager
        // Added once, as this runs again on every rebuild
        if (recyclerView?.itemDecorationCount == 0) recyclerView?.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        recyclerView?.itemAnimator = DefaultItemAnimator()
        recyclerView?.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.umgebungsliste, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> NavUtils.navigateUpTo(this, Intent(this, MainActivity::class.java))

            R.id.action_hilfe_detaillist -> {
                showKarteDialog()
            }
            R.id.action_pictogramme_detaillist->{
                showKartePictogramm()
            }
            R.id.suche_karte->{
                // When offline, the map is still reachable: the dialog's "Ja" button starts the
                // same map display, and "Abbrechen" only closes the dialog.
                if (su!!.isOnline()==true){
                    starteKartenAnzeige()}
                else {
                    val alertDialogBuilder = AlertDialog.Builder(this)
                    alertDialogBuilder.setMessage(
                        "Es steht keine Internetverbindung zur Verfügung\nSollen die Plätze angezeigt werden?"
                    ).setCancelable(true).setTitle("Achtung")
                        .setNegativeButton("Abbrechen") { dialog, which -> dialog.dismiss() }
                        .setPositiveButton("Ja") { dialog, which ->
                            starteKartenAnzeige()}
                    val alert = alertDialogBuilder.create()
                    alert.show()

                }
            }

        }

        // Handled items are not consumed here; every branch falls through to the superclass
        // result.
        return super.onOptionsItemSelected(item)
    }

    private fun showKarteDialog(){
        val manager: FragmentManager = getSupportFragmentManager()
        val dialog = FavoritenDialog()
        // Both dialog methods show under the same tag, so the tag does not tell the two dialogs
        // apart.
        dialog.show(manager, "fragment_edit_name")
    }

    private fun showKartePictogramm(){
        val manager: FragmentManager = getSupportFragmentManager()
        val dialog = DetailIconDialog()
        dialog.show(manager, "fragment_edit_name")
    }

    private fun starteKartenAnzeige(){
        val intent = Intent(this, OsmUmgebungActivity::class.java)
        // The map activity gets the "favoriten" source plus constant umk, lat and lon values, not
        // any position from this screen.
        intent.putExtra("db", "favoriten")
        intent.putExtra("umk", 8.0)
        intent.putExtra("lat", 0.0)
        intent.putExtra("lon",0.0)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding here picks up favourites changed while another screen was in front.
        initRecyclerView()
    }
}
