/*
 * Shows a map fragment as a base screen whose subclasses fill the map. onCreate reads the optional
 * "art" and "sp" intent extras, then requests the map asynchronously. onMapReady stores only the
 * first map it receives and passes both values to the subclass's startDemo. The options menu
 * switches the stored map's type, opens a pictogram dialog or closes the screen.
 */
package de.belvitix.ralbus.google_maps

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment

import de.belvitix.ralbus.R
import de.belvitix.ralbus.dialogs.MapsIconDialog

abstract class BaseActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Null until the first onMapReady; the private setter leaves assignment to this class.
     */
    protected var map: GoogleMap? = null
        private set
    /**
     * These defaults stay when the intent lacks the matching extra; both are read in onCreate
     * before the map request, so startDemo sees the intent values.
     */
    internal var sp = 0
    internal var art = ""

    protected fun getLayoutId(): Int {
        return R.layout.map
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())

        if (intent.hasExtra("art")) {
            art = intent.getStringExtra("art")
        }
        if (intent.hasExtra("sp")) {
            sp = intent.getIntExtra("sp", 0)
        }
        setUpMap()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        // Requesting the map again on each resume is harmless because onMapReady ignores every
        // call after the first.
        setUpMap()
    }

    override fun onMapReady(map: GoogleMap) {
        if (this.map != null) {
            return
        }
        this.map = map
        startDemo(art, sp)
    }

    /**
     * Called once per activity instance, right after the map is stored.
     */
    protected abstract fun startDemo(art: String, sp: Int)

    private fun setUpMap() {
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.tab_in_google_map, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_satelite -> map!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
            R.id.action_terrain -> map!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
            R.id.action_hybrid -> map!!.mapType = GoogleMap.MAP_TYPE_HYBRID
            R.id.action_normal -> map!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            R.id.action_pictogramme -> showPictogrammDialog()

            else -> {
            }
        }

        // The superclass result is returned for every item, handled here or not.
        return super.onOptionsItemSelected(item)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun showPictogrammDialog() {
        val ft = supportFragmentManager

        // Create and show the dialog.
        MapsIconDialog().show(ft, "fragment_edit_name")
    }
}
