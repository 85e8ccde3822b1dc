/*
 * Shows places from the local database on a Google map, loading them around whatever point the
 * user taps. startDemo, an override from BaseActivity, sets up the map controls, the location
 * layer and a fixed start view, then registers two listeners. A map tap clears the map, queries
 * DataBaseAlle for entries near the tapped point and adds one marker per entry, with the icon
 * chosen by the entry's type. Each marker id is stored in markerid against the entry number, so a
 * later marker tap can open OsmDetailDialog for that number.
 */
package de.belvitix.ralbus.google_maps

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.util.Log
import android.view.MenuItem
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.dialogs.OsmDetailDialog
import de.belvitix.ralbus.dialogs.TabinMapDialog
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.funktionen.Stellplatz

class GoogleTabInMap: BaseActivity () {

    internal var tmplist: MutableList<Stellplatz>? = null
    /**
     * Holds the result of the latest map-tap query and is replaced on every tap.
     */
    internal var umgebung: MutableList<Stellplatz>? = null
    internal lateinit var getSpfListe: DataBaseAlle
    private var su: SpfUtil? = null
    /**
     * Maps a Google marker id to the place number as a string; the marker click listener reads it
     * to find which entry was tapped.
     */
    internal var markerid: HashMap<String, String>? = null
    internal var plznr: String = ""
    internal var latitude: Double? = 0.0
    internal var longitude: Double? = 0.0
    internal var TAG: String = "GoogleTab in Map "
    /**
     * Position of the entry currently being drawn, set once per loop pass and read by whichever
     * marker branch runs.
     */
    internal var TMP: LatLng? = null

    override fun startDemo(art: String, sp: Int) {

        // Created only when still null, so a repeated startDemo call keeps the existing entries.
        if (markerid == null) {
            markerid = HashMap()
        }

        // Assigned before the tap listener is registered, because that listener reads this
        // lateinit field and would throw if it were still unset.
        getSpfListe = DataBaseAlle(this)

        with(map!!){
            uiSettings.setZoomControlsEnabled(true)
        }
        with(map!!){
            uiSettings.setCompassEnabled(true)
        }
        // When neither fine nor coarse location is granted, both are requested and the my-location
        // layer stays off; onRequestPermissionsResult handles the answer.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
            Log.d("Permission verbot", "FragmentonCreate")
        } else {
            map!!.setMyLocationEnabled(true)
        }

        // Start view before any tap: latitude 51.0, longitude 9.6, zoom 5.
        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(51.0, 9.6), 5f))
        // Returning true consumes the click, so the map's default marker behaviour (info window,
        // centering) does not run.
        map!!.setOnMarkerClickListener {
            startDetails(markerid!!.get("" + it.getId()))
            true
        }

        // clear() removes every marker before the new ones are drawn. The query then asks for
        // entries near the tapped point with the value 0.3, so a tap at (50.0, 8.0) shows only
        // entries returned for that neighbourhood.
        map!!.setOnMapClickListener { point ->
            map!!.clear()

            umgebung = getSpfListe.getUmgebungsList(point.latitude, point.longitude, 0.3)

            for (i in 0 until umgebung!!.size) {
                val tmp = umgebung!![i]
                latitude = tmp.latitude

                TMP = LatLng(tmp.latitude, tmp.longitude)

                // Icon by type: E uses e, F uses s_fav, G uses g, U and P both use p, C uses c, S
                // depends on price and recommendation, and any other type uses s.
                when {
                    tmp.typ.equals("E") -> {
                        val marker = map!!.addMarker(MarkerOptions()
                                .position(TMP!!)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.e))
                                .anchor(.5f, 1f)
                        )
                        // Every branch records its new marker the same way, so any marker drawn
                        // can be resolved back to its entry number on click.
                        markerid!!.put(marker.id, "" + tmp.nummer)
                    }
                    tmp.typ.equals("F") -> {
                        val marker = map!!.addMarker(MarkerOptions()
                                .position(TMP!!)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.s_fav))
                                .anchor(.5f, 1f)
                        )
                        markerid!!.put(marker.id, "" + tmp.nummer)
                    }
                    tmp.typ.equals("G") -> {
                        val marker = map!!.addMarker(MarkerOptions()
                                .position(TMP!!)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.g))
                                .anchor(.5f, 1f)
                        )
                        markerid!!.put(marker.id, "" + tmp.nummer)
                    }
                    tmp.typ.equals("U") -> {
                        val marker = map!!.addMarker(MarkerOptions()
                                .position(TMP!!)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.p))
                                .anchor(.5f, 1f)
                        )
                        markerid!!.put(marker.id, "" + tmp.nummer)
                    }
                    tmp.typ.equals("S") -> {
                        // For type S, a price of exactly "0" gives s11; otherwise a recommendation
                        // of "1" gives s_fav, and anything else gives s.
                        try {
                            if (tmp.preis == "0") {
                                val marker = map!!.addMarker(MarkerOptions()
                                        .position(TMP!!)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.s11))
                                        .anchor(.5f, 1f)
                                )
                                markerid!!.put(marker.id, "" + tmp.nummer)
                            } else {

                                if (tmp.empfehlung == "1") {            //Sterne für Empfehlungen
                                    val marker = map!!.addMarker(MarkerOptions()
                                            .position(TMP!!)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.s_fav))
                                            .anchor(.5f, 1f)
                                    )
                                    markerid!!.put(marker.id, "" + tmp.nummer)
                                } else {                                    //Sterne für normale
                                    val marker = map!!.addMarker(MarkerOptions()
                                            .position(TMP!!)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.s))
                                            .anchor(.5f, 1f)
                                    )
                                    markerid!!.put(marker.id, "" + tmp.nummer)
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception in the S branch falls back to the plain s icon, so the
                            // entry still gets a marker.
                            e.printStackTrace()
                            val marker = map!!.addMarker(MarkerOptions()
                                    .position(TMP!!)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.s))
                                    .anchor(.5f, 1f)
                            )
                            markerid!!.put(marker.id, "" + tmp.nummer)
                        }
                    }
                    tmp.typ.equals("P") -> {
                        val marker = map!!.addMarker(MarkerOptions()
                                .position(TMP!!)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.p))
                                .anchor(.5f, 1f)
                        )
                        markerid!!.put(marker.id, "" + tmp.nummer)
                    }
                    tmp.typ.equals("C") -> {
                        val marker = map!!.addMarker(MarkerOptions()
                                .position(TMP!!)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.c))
                                .anchor(.5f, 1f)
                        )
                        markerid!!.put(marker.id, "" + tmp.nummer)
                    }
                    else -> {
                        val marker = map!!.addMarker(MarkerOptions()
                                .position(TMP!!)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.s))
                                .anchor(.5f, 1f)
                        )
                        markerid!!.put(marker.id, "" + tmp.nummer)
                    }
                }

                // The camera move sits inside the loop, so it repeats once per entry with the same
                // target and zoom 10; when the query returns no entries, the camera does not move
                // and the map stays empty.
                val cameraPosition = CameraPosition.Builder().target(LatLng(point.latitude, point.longitude)).zoom(10f).build()
                map!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            }

        }
    }

    /**
     * A marker id with no entry in markerid makes plznr null and the !! throws; a non-numeric
     * string makes toInt() throw NumberFormatException.
     */
    private fun startDetails(plznr : String?) {
        showOsmDetailDialog(plznr!!.toInt())
        Log.e("Klick", "klick")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Fine or coarse granted counts as success. Any other outcome for this request code closes
        // the activity.
        if (requestCode == REQUEST_LOCATION) {
            // An empty grantResults array, as when the request is interrupted, contains no grant
            // and therefore also leads to finish().
            if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
                Log.e("Passt", "Permission grantet onRequest")
                // recreate() rebuilds the activity now that a location permission is held.
                recreate()
            } else {
                Log.e("Passt", "Permission denied onRequest")
                finish()

            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the help item has its own handling here; the super call still runs for every item,
        // including help.
        when (item.itemId) {
            R.id.action_hilfe -> {
                showTabMapDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showTabMapDialog() {
        val dialog = TabinMapDialog()
        dialog.show(getSupportFragmentManager(), "fragment_edit_name")
    }

    /**
     * The dialog receives base "spf" and the number under the key "plznr". Both dialogs in this
     * class are shown under the same fragment tag.
     */
    private fun showOsmDetailDialog(nr: Int) {
        val args = Bundle()
        args.putString("base", "spf")
        args.putInt("plznr", nr)

        val dialog = OsmDetailDialog()
        dialog.arguments = args
        dialog.show(getSupportFragmentManager(), "fragment_edit_name")


    }

    companion object {

        /**
         * Request code passed to requestPermissions and checked again in
         * onRequestPermissionsResult.
         */
        internal val REQUEST_LOCATION = 0
    }
}
