/*
 * Shows an osmdroid map of Stellplatz entries read from one of three databases, chosen by the "db"
 * intent extra. onCreate reads the extras, initialises only the matching database, builds the map
 * with compass, scale bar and own-location overlays, and adds one marker per entry through
 * setMarker. A marker tap opens OsmDetailDialog with a "base" code derived from the same dbtyp, so
 * dbtyp must be set before any of this runs. onResume and onPause pass the lifecycle on to the
 * MapView, and the options menu opens help and icon-legend dialogs.
 */
package de.belvitix.ralbus.openstreet

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.database.DataBaseFavorit
import de.belvitix.ralbus.database.DataBaseUmgebung
import de.belvitix.ralbus.dialogs.MapsIconDialog
import de.belvitix.ralbus.dialogs.OsmDetailDialog
import de.belvitix.ralbus.dialogs.UmgebungsMapDialog
import de.belvitix.ralbus.funktionen.Stellplatz

import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.OverlayItem
import org.osmdroid.views.overlay.ScaleBarOverlay
import org.osmdroid.views.overlay.compass.CompassOverlay
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

class OsmUmgebungActivity : AppCompatActivity() {
    lateinit var map: MapView
    lateinit var mLocationOverlay: MyLocationNewOverlay
    lateinit var license: TextView
    lateinit var dataBaseUmgebung: DataBaseUmgebung
    lateinit var dataBaseAlle: DataBaseAlle
    lateinit var dataBaseFavorit: DataBaseFavorit

    internal var mOverlayItem: OverlayItem? = null
    internal var name: String? = null

    /**
     * Map centre from the "lat"/"lon" extras; stays at 0.0, 0.0 when the extras are absent.
     */
    internal var lat: Double = 0.0
    internal var lon: Double = 0.0
    /**
     * Radius passed to getUmgebungsList for the "umkreis" source only.
     */
    internal var distance = 0.3

    /**
     * Set only from the "db" extra; if the extra is missing it stays uninitialised, and the first
     * when in onCreate throws on reading it.
     */
    lateinit var dbtyp: String
    var toolbarHeader = ""
    /**
     * Initial zoom level from the "umk" extra, 8.0 when that extra is absent.
     */
    internal var ausschnitt: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the activity theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        //load/initialize the osmdroid configuration
        val ctx = applicationContext
        // Loaded before setContentView inflates the MapView, so the map is created with this
        // configuration.
        Configuration.getInstance()
                .load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx))
        setContentView(R.layout.activity_open_street)

        if (intent.hasExtra("db")) {
            dbtyp = intent.getStringExtra("db")
            ausschnitt = intent.getDoubleExtra("umk", 8.0)
            lat = intent.getDoubleExtra("lat", 0.0)
            lon = intent.getDoubleExtra("lon", 0.0)
        }
        if (intent.hasExtra("platz")) {
            toolbarHeader = intent.getStringExtra("platz")
        }
        // Exactly one database field is initialised here, and the second when reads only that same
        // field. An unknown dbtyp initialises none, keeps the default title and plots no markers.
        when (dbtyp) {
            "umkreis" -> {
                dataBaseAlle = DataBaseAlle(this@OsmUmgebungActivity)
                supportActionBar!!.title = toolbarHeader
            }
            "umgebung" -> {
                dataBaseUmgebung = DataBaseUmgebung(this@OsmUmgebungActivity)
                supportActionBar!!.title = "Umgebungskarte"
            }
            "favoriten" -> {
                dataBaseFavorit = DataBaseFavorit(this@OsmUmgebungActivity)
                supportActionBar!!.title = "Meine Favoriten"
            }
        }

        license = findViewById(R.id.osmlicense)
        license.setOnClickListener( object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val url = "http://www.openstreetmap.org/copyright"
                    openWebPage(url)
                    // Aktion eines Click-Events
                    }
                })

        //inflate and create the map
        map = findViewById(R.id.map_osm)
        map.setTileSource(TileSourceFactory.MAPNIK)
        map.setTilesScaledToDpi(true)
        map.setBuiltInZoomControls(true)
        map.setMultiTouchControls(true)
        val mapController = map.controller
        // Zoom is set before the centre; the favourites branch below may later animate away from
        // this centre.
        mapController.setZoom(ausschnitt)
        val gPt = GeoPoint(lat, lon)
        mapController.setCenter(gPt)
        val myTileSource = TileSourceFactory.MAPNIK
        map.setTileSource(myTileSource)

        val context = this@OsmUmgebungActivity
        val compassOrientationProvider = InternalCompassOrientationProvider(context)
        var compassOverlay = CompassOverlay(context, compassOrientationProvider, map)
        compassOverlay.enableCompass()
        map.overlays.add(compassOverlay)

        val mScaleBarOverlay = ScaleBarOverlay(map)
        mScaleBarOverlay.setCentred(true)
        // scale bar centred horizontally, 10 px from the top
        val resources = this.resources
        mScaleBarOverlay.setScaleBarOffset(resources.displayMetrics.widthPixels / 2, 10)
        map.overlays.add(mScaleBarOverlay)
        // Assigned in each branch of the when and read only inside that branch, so no else branch
        // is needed.
        val plaetze: List<Stellplatz>
        when (dbtyp) {
            "umkreis" -> {
                plaetze = dataBaseAlle.getUmgebungsList(lat, lon, distance)
                for (marker in plaetze) {
                    setMarker(marker)
                }
            }
            "umgebung" -> {
                plaetze = dataBaseUmgebung.allStellplaetze
                for (marker in plaetze) {
                    setMarker(marker)
                }
            }
            "favoriten" -> {
                plaetze = dataBaseFavorit.allStellplaetze
                var cLat = 0.0
                var cLon = 0.0
                // i counts the favourites, so cLat / i and cLon / i are the mean position; for
                // example, (50.0, 8.0) and (52.0, 10.0) give a centre of (51.0, 9.0).
                var i = 0
                for (marker in plaetze) {
                    i++
                    cLat += marker.latitude
                    cLon += marker.longitude
                    setMarker(marker)
                }
                // centre the map on the average position of all favourites
                if (plaetze.size > 0) {
                    mapController.animateTo(GeoPoint(cLat / i, cLon / i))
                }
            }
        }

        //-------- my location ---------
        val myLocationProvider = GpsMyLocationProvider(context)
        // osmdroid draws overlays in list order, and this one is added after all markers, so the
        // position indicator is drawn on top of them.
        mLocationOverlay = MyLocationNewOverlay(myLocationProvider, map)
        mLocationOverlay.enableMyLocation()
        map.overlays.add(mLocationOverlay)
    }

    /**
     * Builds one osmdroid Marker anchored at its bottom centre and picks its icon from sp.typ. For
     * "S" the icon depends on the parsed price: "7.5" gives 7.5 > 5 and icon s, "5" gives icon s11
     * because the test is strict, and an unparsable price stays 0.0 and also gets s11. Any
     * unlisted typ gets icon s. The click listener captures sp, so each marker opens the detail
     * dialog for its own nummer. The map is invalidated after each marker is added, so a batch
     * redraws once per entry.
     */
    fun setMarker(sp: Stellplatz) {
        val markerOsmdroid = Marker(map)
        markerOsmdroid.position = GeoPoint(sp.latitude, sp.longitude)

        markerOsmdroid.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        val typ = sp.typ
        when (typ) {
            "E" -> markerOsmdroid.icon = ResourcesCompat.getDrawable(resources, R.drawable.e, null)
            "S" -> {
                var preis = 0.0
                try {
                    preis = sp.preis.toDouble()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                if (preis > 5) {
                    markerOsmdroid.icon = ResourcesCompat.getDrawable(resources, R.drawable.s, null)
                } else {
                    markerOsmdroid.icon = ResourcesCompat.getDrawable(resources, R.drawable.s11, null)
                }
            }
            "U" -> markerOsmdroid.icon = ResourcesCompat.getDrawable(resources, R.drawable.u, null)
            "C" -> markerOsmdroid.icon = ResourcesCompat.getDrawable(resources, R.drawable.c, null)
            "G" -> markerOsmdroid.icon = ResourcesCompat.getDrawable(resources, R.drawable.g, null)
            else -> markerOsmdroid.icon = ResourcesCompat.getDrawable(resources, R.drawable.s, null)
        }
        markerOsmdroid.title = sp.name
        map.overlays.add(markerOsmdroid)
        markerOsmdroid.setOnMarkerClickListener { marker, mapView ->
            showOsmDetailDialog(sp.nummer)
            false
        }
        map.invalidate()
    }

    public override fun onResume() {
        super.onResume()
        val ctx = this@OsmUmgebungActivity
        //this will refresh the osmdroid configuration on resuming.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx))
        // Turns the location and compass overlays back on that onPause turned off.
        map.onResume()
    }

    public override fun onPause() {
        super.onPause()
        // Pairs with map.onResume in onResume; each resume of the map follows a matching pause.
        map.onPause()
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW. The resolveActivity check skips startActivity
     * when no app can handle the intent, which would otherwise throw ActivityNotFoundException, so
     * the tap then does nothing.
     */
    fun openWebPage(url: String) {
        val webpage = Uri.parse(url)

        val intent = Intent(Intent.ACTION_VIEW, webpage)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Tells the dialog which store to read: "umgebung" maps to "umg", "favoriten" to "fav", and
     * every other dbtyp, including "umkreis", to "spf". The "plznr" argument carries the entry's
     * nummer.
     */
    private fun showOsmDetailDialog(id: Int) {
        val bundle = Bundle()
        when (dbtyp) {
            "umgebung" -> bundle.putString("base", "umg")
            "favoriten" -> bundle.putString("base", "fav")
            else -> bundle.putString("base", "spf")
        }
        bundle.putInt("plznr", id)
        val fragment = OsmDetailDialog()
        fragment.setArguments(bundle)
        fragment.show(supportFragmentManager, "fragment_edit_name")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.umgebung_maps, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // Every branch falls through to the super call, so its return value is what this
            // method returns.
            android.R.id.home -> finish()
            R.id.action_hilfe -> {
                showUmgebungsDialog()
            }
            R.id.action_pictogramme -> {
                showPictogrammDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showUmgebungsDialog() {
        // Uses the same fragment tag as the other two dialogs in this activity.
        val dialog = UmgebungsMapDialog()
         dialog.show(this.supportFragmentManager, "fragment_edit_name")
    }

    private fun showPictogrammDialog() {
        val dialog = MapsIconDialog()
        dialog.show(this.supportFragmentManager, "fragment_edit_name")
    }
}
