/*
 * Shows an OpenStreetMap view in which each confirmed tap searches the database for places around
 * the tapped point and marks them. A tap first removes the markers of the previous tap, then adds
 * one marker per result, with an icon chosen from the place's type and price. Tapping a marker
 * opens a detail dialog for that place. Location fixes come through MyLocation into
 * locationResult, which pans the map to them, and a dialog offers the location settings when GPS
 * is off. The osmdroid configuration is loaded in onCreate and onResume and saved in onPause.
 */
package de.belvitix.ralbus.openstreet

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.location.Location
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.widget.ImageButton
import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.dialogs.MapsIconDialog
import de.belvitix.ralbus.dialogs.OsmDetailDialog
import de.belvitix.ralbus.dialogs.TabinMapDialog
import de.belvitix.ralbus.funktionen.MyLocation
import de.belvitix.ralbus.funktionen.Stellplatz
import de.belvitix.ralbus.google_maps.GoogleTabInMap
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.ItemizedIconOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.OverlayItem
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

class OsmTapInMap : AppCompatActivity() {

    /**
     * Opened in onCreate; every tap queries it, so it must exist before the tap overlay receives
     * events.
     */
    lateinit var db: DataBaseAlle
    /**
     * Overwritten by every confirmed tap with the coordinates of the tapped point.
     */
    internal var lat: Double = 0.toDouble()
    internal var lon: Double = 0.toDouble()
    /**
     * Assigned only in the branch where a location permission was already granted when onCreate
     * ran; otherwise it stays uninitialized.
     */
    lateinit var mLocationOverlay: MyLocationNewOverlay
    lateinit var map: MapView
    internal lateinit var my_location: MyLocation
    internal var TAG = javaClass.simpleName
    // create an ArrayList of OverlayItem objects
    internal var items = ArrayList<OverlayItem>()
    /**
     * Replaced wholesale by the result of each tap's query.
     */
    var liste = ArrayList<Stellplatz>()
    /**
     * Passed unchanged as the third argument of every getUmgebungsList call.
     */
    internal var distance = 0.3


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        //Load configuration
        Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(this))
        setContentView(R.layout.fragment_osm_alle)

        db = DataBaseAlle(this)

        map = findViewById(R.id.map_alle)
        map.setTileSource(TileSourceFactory.MAPNIK)
        map.setTilesScaledToDpi(true)
        map.setBuiltInZoomControls(true)
        map.setMultiTouchControls(true)
        val mapController = map.controller
        // Fixed starting view at zoom 11, shown until a location fix moves the map.
        mapController.setZoom(11.0)
        mapController.setCenter(GeoPoint(51.445883, 10.040963))

        // The request runs only when neither fine nor coarse location is granted; either one alone
        // is enough for the overlay branch.
        if (ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The overlay is added only in the else branch, so a permission granted through this
            // request does not add it during this onCreate.
            ActivityCompat.requestPermissions(this,
                    arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION),
                    GoogleTabInMap.REQUEST_LOCATION)
            Log.d("Permission verbot", "FragmentonCreate")

        } else {

            val provider = GpsMyLocationProvider(this)
            mLocationOverlay = MyLocationNewOverlay(provider, map)
            mLocationOverlay.enableMyLocation()
            map.overlays.add(mLocationOverlay)
        }

        // Beginn MapEventOverlay
        val mapEvent = object : Overlay(this@OsmTapInMap) {

            internal var anotherItemizedIconOverlay: ItemizedIconOverlay<OverlayItem>? = null

            override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {}

            override fun onSingleTapConfirmed(e: MotionEvent, mapView: MapView): Boolean {

                // fromPixels turns the tap's screen pixels into map coordinates; the cast is
                // needed because it is declared to return IGeoPoint.
                val point = mapView.projection.fromPixels(e.x.toInt(), e.y.toInt()) as GeoPoint
                lat = point.latitude
                lon = point.longitude
                // Old markers go first, so only this tap's results are shown.
                setOverlays()
                liste = db.getUmgebungsList(point.latitude, point.longitude, distance)

                Log.e(TAG, liste.size.toString())
                Log.e(TAG, map.overlays.size.toString())
                for (sp in liste) {
                    setMarker(sp)

                }

                // Consumes the tap so no overlay beneath handles it.
                return true
            }


        }
        map.overlays.add(mapEvent)

        my_location = MyLocation(this)
        my_location.getLocation(this, locationResult)
        // Checked right after getLocation, so it reflects what that call found.
        if (!my_location.gps_enabled) {
            // nachfragen
            AlertDialog.Builder(this)
                    .setMessage("GPS ist nicht aktiv!")
                    .setCancelable(true)
                    .setTitle("Achtung")
                    .setNegativeButton("Abbrechen") { dialog, _ -> dialog.dismiss() }
                    .setPositiveButton("Einschalten") { _, _ -> startGps() }
                    .create()
                    .show()
        }

        val imageButton = findViewById<ImageButton>(R.id.btn_mylocation)

        // The button repeats the location steps from onCreate.
        imageButton.setOnClickListener { startStandort() }
    }// Ende override

    private fun setOverlays() {
        // Only the markers of the previous tap go; the location and tap overlays stay. The loop
        // runs over a copy, so a removal does not skip the overlay after it.
        for (som in map.overlays.toList()) {
            if (som is Marker) {
                map.overlays.remove(som)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Configuration.getInstance().load(this, PreferenceManager.getDefaultSharedPreferences(this))
        map.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Saving here pairs with the load in onResume, so settings survive while the activity is
        // paused.
        Configuration.getInstance().save(this, PreferenceManager.getDefaultSharedPreferences(this))
        map.onPause()
    }

    fun setMarker(sp: Stellplatz) {
        val m = Marker(map)
        m.position = GeoPoint(sp.latitude, sp.longitude)
        m.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        when (sp.typ) {
            "S" -> {
                // Stays 0.0 when preis cannot be parsed. For example, "7.50" gives 7.5 and icon s;
                // "5" gives 5.0, which is not above 5.0, so icon s11; a non-numeric price gives
                // 0.0 and also s11.
                var euro = 0.0
                try {
                    euro = sp.preis.toDouble()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

                if (euro > 5.0) {
                    m.icon = ResourcesCompat.getDrawable(resources, R.drawable.s, null)
                } else {
                    m.icon = ResourcesCompat.getDrawable(resources, R.drawable.s11, null)
                }
            }
            "C" -> m.icon = ResourcesCompat.getDrawable(resources, R.drawable.c, null)
            "E" -> m.icon = ResourcesCompat.getDrawable(resources, R.drawable.e, null)
            "U" -> m.icon = ResourcesCompat.getDrawable(resources, R.drawable.u, null)
            "F" -> m.icon = ResourcesCompat.getDrawable(resources, R.drawable.s_fav, null)
            "G" -> m.icon = ResourcesCompat.getDrawable(resources, R.drawable.g, null)
            else -> m.icon = ResourcesCompat.getDrawable(resources, R.drawable.s, null)
        }

        m.title = sp.name
        m.setOnMarkerClickListener(object : Marker.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker, mapView: MapView): Boolean {

                // sp is captured per marker, so each marker opens the dialog for its own place
                // number.
                showOsmDetailDialog(sp.nummer)
                Log.e("Klick", marker.title)
                // Returning true consumes the tap, so the tap overlay below does not search again.
                return true
            }
        })
        map.overlays.add(m)
        // Redraws the map after every single marker, once per result in a tap.
        map.invalidate()

    }

    private fun startStandort() {
        // A fresh MyLocation is created on each press and replaces the one from onCreate.
        my_location = MyLocation(this)
        my_location.getLocation(this, locationResult)
        if (!my_location.gps_enabled) {
            // nachfragen
            AlertDialog.Builder(this)
                    .setMessage("GPS ist nicht aktiv!")
                    .setCancelable(true)
                    .setTitle("Achtung")
                    .setNegativeButton("Abbrechen") { dialog, _ -> dialog.dismiss() }
                    .setPositiveButton("Einschalten") { _, _ -> startGps() }
                    .create()
                    .show()
        }
    }

    protected fun startGps() {
        try {
            // If starting the settings screen throws, the exception is swallowed and nothing is
            // shown.
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        } catch (e: Exception) {
        }

    }

    /**
     * Called by MyLocation when a fix arrives.
     */
    var locationResult: MyLocation.LocationResult = object : MyLocation.LocationResult() {
        private var meinLatitude: Double = 0.toDouble()
        private var meinLongitude: Double = 0.toDouble()

        override fun gotLocation(location: Location) {

            // If reading the location throws, the previous fix's coordinates, or 0.0/0.0 before
            // any fix, are kept, and finally still animates the map to them.
            try {
                meinLongitude = location.longitude
                meinLatitude = location.latitude
            } catch (e: Exception) {
                Log.e("gotLocation", "enthält keine Daten")
            } finally {
                val mapController = map.controller
                mapController.animateTo(GeoPoint(meinLatitude, meinLongitude))
            }
        }
    }

    private fun showOsmDetailDialog(i: Int) {
        // Create an instance of the dialog fragment and show it
        val bundle = Bundle()
        // The place number travels as the dialog's arguments under these keys.
        bundle.putString("base", "spf")
        bundle.putInt("plznr", i)

        val manager = supportFragmentManager
        val osmdetaildialog = OsmDetailDialog()
        osmdetaildialog.arguments = bundle
        // All three dialogs in this activity use the same fragment tag.
        osmdetaildialog.show(manager, "fragment_edit_name")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.tab_in_maps, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle action bar item clicks here.
        val id = item.itemId


        when (id) {
            // After finishing, the call still falls through to super below.
            android.R.id.home -> finish()
            R.id.action_hilfe -> showTabMapDialog()
            R.id.action_pictogramme -> showPictogrammDialog()
        }
        // Returns super's result even for items handled above, instead of returning true.
        return super.onOptionsItemSelected(item)
    }

    private fun showTabMapDialog() {

        val manager = supportFragmentManager
        val tabinmapdialog = TabinMapDialog()
        tabinmapdialog.show(manager, "fragment_edit_name")
    }

    private fun showPictogrammDialog() {

        val manager = supportFragmentManager
        val iconsdialog = MapsIconDialog()
        iconsdialog.show(manager, "fragment_edit_name")
    }

}
