/*
 * Shows places from one of three local databases as markers on a Google map and opens a detail
 * dialog when a marker is tapped. startDemo picks the data source and title from its mode string,
 * sets up the map and location layer, and clears old markers. It then adds one marker per place
 * and stores the marker-id to place-number link in markerid. Finally it centres the camera on the
 * average position. The marker click listener reads markerid back, and the permission callback
 * either rebuilds the activity or closes it.
 */
package de.belvitix.ralbus.google_maps

import android.Manifest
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
import de.belvitix.ralbus.database.DataBaseFavorit
import de.belvitix.ralbus.database.DataBaseUmgebung
import de.belvitix.ralbus.dialogs.OsmDetailDialog
import de.belvitix.ralbus.dialogs.UmgebungsMapDialog
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.funktionen.Stellplatz

class GoogleUmgebungActivity : BaseActivity() {
    internal lateinit var getFavListe: DataBaseFavorit
    internal lateinit var getSpfListe: DataBaseUmgebung
    internal lateinit var getUmkListe: DataBaseAlle

    internal var TMP: LatLng? = null
    internal var plznr = ""
    internal var latitude: Double? = 0.0
    internal var longitude: Double? = 0.0
    var anzlon: Double = 0.toDouble()
    var anzlat: Double = 0.toDouble()
    var anz: Int = 0
    private lateinit var su: SpfUtil
    internal var TAG = "GoogleTab in Map "
    /**
     * Keys are map marker ids and values are place numbers as strings; each addMarker call in
     * startDemo writes an entry, and the click listener reads it back to find the tapped place.
     */
    internal var markerid: HashMap<String, String>? = null
    var splatz: Stellplatz? = null

    internal var tmplist: List<Stellplatz>? = null
    internal var umgebung: List<Stellplatz>? = null

    /**
     * art chooses the source ("umgebung", "favoriten" or "umkreis"); sp is a place number used
     * only by "umkreis". The second when below reads the same database created by the first one,
     * so both switches must agree on the mode strings.
     */
    override fun startDemo(art: String, sp:Int) {

        when (art) {
            "umgebung" -> {
                getSpfListe = DataBaseUmgebung(this)
                supportActionBar!!.setTitle("Umgebungskarte")
            }
            "favoriten" -> {
                getFavListe = DataBaseFavorit(this)
                supportActionBar!!.setTitle("Meine Favoriten")
            }
            "umkreis" -> {
                getUmkListe = DataBaseAlle(this)
                supportActionBar!!.setTitle("Umkreis")
                // With sp equal to 0, splatz stays null and the "umkreis" list further down
                // becomes empty.
                if (sp != 0) {
                    splatz = getUmkListe.getStellplatz(sp)
                }
            }
            else -> {
            }
        }

        // Created only when missing, so later calls keep adding to the same map of ids.
        if (markerid == null) markerid = HashMap()

        map!!.uiSettings.isZoomControlsEnabled = true
        map!!.uiSettings.isCompassEnabled = true

        // The location layer is turned on only when fine or coarse permission is already granted;
        // otherwise both are requested and the answer arrives in onRequestPermissionsResult with
        // REQUEST_LOCATION.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request missing location permission.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
            Log.d("Permission verbot", "FragmentonCreate")
        } else {
            // Location permission has been granted, continue as usual.
            map!!.isMyLocationEnabled = true
        }

        //Kordinaten von Deutschland
        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(51.0, 9.6), 5f))

        // Returning true marks the click as handled, so the map does not run its default marker
        // behaviour.
        map!!.setOnMarkerClickListener { marker ->
            startDetails(markerid!!["" + marker.id]!!)
            true
        }

        // Removes markers from any earlier run before the new list is drawn.
        map!!.clear()

        when (art) {
            "favoriten" -> umgebung = getFavListe.allStellplaetze
            "umgebung" -> umgebung = getSpfListe.allStellplaetze
            // Place number 0 loads no place, so the map shows no markers.
            "umkreis" -> umgebung = splatz?.let { getUmkListe.getUmgebungsList(it.latitude, it.longitude, .3) } ?: emptyList()
        }

        for (i in umgebung!!.indices) {
            val stell = umgebung!![i]
            latitude =  stell.latitude
            val lon = stell.longitude
            TMP = LatLng(latitude!!, lon)

            // The icon depends on the type letter: "P" and "U" share one icon, and unknown letters
            // get the plain "S" icon. For "S", a price of "0" picks s11, and otherwise a
            // recommendation of "1" picks the favourite icon.
            when (stell.typ) {
                "F" -> map!!.addMarker(MarkerOptions().position(TMP!!).icon(BitmapDescriptorFactory.fromResource(R.drawable.s_fav)).anchor(0.5f, 1f)).also { markerid!![it.id] = "" + stell.nummer }
                "C" -> map!!.addMarker(MarkerOptions().position(TMP!!).icon(BitmapDescriptorFactory.fromResource(R.drawable.c)).anchor(0.5f, 1f)).also { markerid!![it.id] = "" + stell.nummer }
                "P" -> map!!.addMarker(MarkerOptions().position(TMP!!).icon(BitmapDescriptorFactory.fromResource(R.drawable.p)).anchor(0.5f, 1f)).also { markerid!![it.id] = "" + stell.nummer }
                "S" ->
                    try {
                        if (stell.preis == "0") {
                            map!!.addMarker(MarkerOptions().position(TMP!!).icon(BitmapDescriptorFactory.fromResource(R.drawable.s11)).anchor(0.5f, 1f)).also { markerid!![it.id] = "" + stell.nummer }
                        } else {
                            if (stell.empfehlung == "1") {

                                map!!.addMarker(MarkerOptions().position(TMP!!).icon(BitmapDescriptorFactory.fromResource(R.drawable.s_fav)).anchor(0.5f, 1f)).also { markerid!![it.id] = "" + stell.nummer }
                            } else {
                                map!!.addMarker(MarkerOptions().position(TMP!!).icon(BitmapDescriptorFactory.fromResource(R.drawable.s)).anchor(0.5f, 1f)).also { markerid!![it.id] = "" + stell.nummer }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        map!!.addMarker(MarkerOptions().position(TMP!!).icon(BitmapDescriptorFactory.fromResource(R.drawable.s)).anchor(0.5f, 1f)).also { markerid!![it.id] = "" + stell.nummer }
                    }

                "G" -> map!!.addMarker(MarkerOptions().position(TMP!!).icon(BitmapDescriptorFactory.fromResource(R.drawable.g)).anchor(0.5f, 1f)).also { markerid!![it.id] = "" + stell.nummer }
                "E" -> map!!.addMarker(MarkerOptions().position(TMP!!).icon(BitmapDescriptorFactory.fromResource(R.drawable.e)).anchor(0.5f, 1f)).also { markerid!![it.id] =  "" + stell.nummer }
                "U" -> map!!.addMarker(MarkerOptions().position(TMP!!).icon(BitmapDescriptorFactory.fromResource(R.drawable.p)).anchor(0.5f, 1f)).also { markerid!![it.id] = "" + stell.nummer }

                else -> map!!.addMarker(MarkerOptions().position(TMP!!).icon(BitmapDescriptorFactory.fromResource(R.drawable.s)).anchor(0.5f, 1f)).also { markerid!![it.id] = "" + stell.nummer }
            }
            // Running count and coordinate sums used to centre the camera after the loop.
            anz += 1
            anzlat += stell.latitude
            anzlon += stell.longitude
        }
        // Example: places at (50.0, 8.0) and (52.0, 10.0) give sums 102.0 and 18.0 with anz 2, so
        // the camera moves to (51.0, 9.0) at zoom 10. With an empty list the fixed overview
        // position set earlier stays.
        if (umgebung!!.size > 0) {
            // Mittelpunkt aller Stellplaetze
            val TMP = LatLng(anzlat / anz, anzlon / anz)
            val position = CameraPosition.Builder()
                    .target(TMP).zoom(10f).build()
            map!!.animateCamera(CameraUpdateFactory.newCameraPosition(position))
        }
    }

    /**
     * Turns the stored string back into an Int for the dialog; toInt throws on text that is not a
     * whole number.
     */
    private fun startDetails(plznr: String) {
        showOsmDetailDialog(plznr.toInt())
        Log.e("Klick", "klick")
    }

    /**
     * Callbacks with any other request code are ignored here. One granted entry in grantResults is
     * enough to count as success.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_LOCATION) {
            if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
                // Permission granted. Activity neu erzeugen
                Log.e("Passt", "Permission grantet onRequest")
                // recreate() runs the activity setup again, so the location layer is enabled now
                // that fine or coarse permission is granted. Any other result closes the screen.
                recreate()
            } else {
                // Permission denied.
                Log.e("Passt", "Permission denied onRequest")
                finish()
            }
        }
    }

    /**
     * The help item opens the map help dialog, but super still decides the returned value.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == R.id.action_hilfe) {
            showUmgebungsDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showUmgebungsDialog() {
        val dialog = UmgebungsMapDialog()
        dialog.show(supportFragmentManager, "fragment_edit_name")
    }

    /**
     * The dialog gets the place number under "plznr" and the fixed value "spf" under "base".
     */
    private fun showOsmDetailDialog(id: Int) {
        val b = Bundle()
        b.putString("base", "spf")
        b.putInt("plznr", id)
        val osm = OsmDetailDialog()
        osm.arguments = b
        osm.show(supportFragmentManager, "fragment_edit_name")
    }


    companion object {
        /**
         * Request code shared by the permission request in startDemo and the check in
         * onRequestPermissionsResult.
         */
        private val REQUEST_LOCATION = 0
    }


}
