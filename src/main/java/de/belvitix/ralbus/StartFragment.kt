/*
 * Shows the start selection screen, with four buttons that each launch a separate activity: live
 * search, nearby search, map search and own points of interest. The nearby and map buttons first
 * check location permission. When both fine and coarse access are denied, they request it with
 * REQUEST_LOCATION, the nearby button through this fragment and the map button through the host
 * activity. A permissions result carrying that code starts the nearby search once coarse access is
 * granted.
 */
package de.belvitix.ralbus

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import de.belvitix.ralbus.favoriten.FavoritenActivity
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.openstreet.OsmTapInMap
import de.belvitix.ralbus.suche.LiveSucheActivity
import de.belvitix.ralbus.umgebungssuche.GpsSplashActivity

class StartFragment : Fragment() {
    /**
     * Bound in onCreateView to the isOnline view of the inflated layout.
     */
    internal lateinit var tv_online: TextView
    internal lateinit var su: SpfUtil

    ///////////////////////////////////////// Start des Listeners //////////////////////////////////////////////////

    // Ergebnis der Standort-Berechtigungsanfrage; bei erteiltem Zugriff
    // wird die Umgebungssuche gestartet
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permissions and grantResults are parallel arrays, read at the same index. Only the
        // coarse location entry decides the outcome. For example, fine granted and coarse denied
        // logs and starts nothing, and an empty result skips the loop entirely.
        if (requestCode == REQUEST_LOCATION) {
            for (i in permissions.indices) {
                val permission = permissions[i]
                val grantResult = grantResults[i]
                if (permission == Manifest.permission.ACCESS_COARSE_LOCATION) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        Log.e("Jau!", "locationListener")
                        startUmgebung()
                    } else {
                        Log.e("N\u00f6!", "locationListener")
                    }
                }
            }
        }
    }

    ///////////////////////////////////////// Ende des Listeners ///////////////////////////////////////////////////

    ///////////////////////////////////////// Start des Hauptprogramms /////////////////////////////////////////////

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.activity_start_auswahl, container, false)
        // SpfUtil is built anew from the host activity each time the view is created.
        su = SpfUtil(activity)
        tv_online = rootView.findViewById<TextView>(R.id.isOnline)

        //start I: Button, starte Fragment Suche
        val onClickListenerSuche = View.OnClickListener { startSuche() }
        //Set to onlickListener
        rootView.findViewById<Button>(R.id.btm_liveSuche).setOnClickListener(onClickListenerSuche)

        //start II: Button, starte Fragment Umgebungssuche
        val onClickListenerUmgebung = View.OnClickListener {
            // The request happens only when both location permissions are denied; with either one
            // granted, the nearby search opens at once. activity!! throws if the fragment has no
            // host activity when the click arrives.
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Kein Zugriff... neu anfordern
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
                Log.e("Kein Zugriff!", "locationListener")
            } else {
                startUmgebung()
            }
        }
        //Set to onlickListener
        rootView.findViewById<Button>(R.id.btm_umgebung).setOnClickListener(onClickListenerUmgebung)

        //start III: Button, starte Fragment Kartensuche
        val onClickListenerMap = View.OnClickListener {
            // Same check and same request code as the nearby button, but a granted permission
            // opens the map here. The permissions result handled in this fragment starts the
            // nearby search, not the map.
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Kein Zugriff... neu anfordern
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
                Log.e("Kein Zugriff!", "locationListener")
            } else {
                startMap()
            }
        }
        //Set to onlickListener
        rootView.findViewById<Button>(R.id.btm_kartensuche).setOnClickListener(onClickListenerMap)

        //start IV: Button, starte Fragment eigene POI
        val onClickListenerEigene = View.OnClickListener { startEigenePoi() }
        //Set to onlickListener
        rootView.findViewById<Button>(R.id.btm_eigene).setOnClickListener(onClickListenerEigene)

        return rootView
    }

    ///////////////////////////////////////// Ende des Hauptprogramms //////////////////////////////////////////////

    ///////////////////////////////////////// Start der Funktionen /////////////////////////////////////////////

    // startet die Umgebungssuche
    protected fun startUmgebung() {
        // Always opens GpsSplashActivity. It does not choose by online state as StartActivity's
        // startUmgebung does.
        val intent = Intent(activity, GpsSplashActivity::class.java)
        startActivity(intent)
    }

    // Start einer Live- bzw. Stellplatzsuche
    fun startSuche() {
        val intent = Intent(activity, LiveSucheActivity::class.java)
        startActivity(intent)
    }

    // Start der Kartensuche
    private fun startMap() {
        //Starte Kartensuche im OSM
        val intent = Intent(activity, OsmTapInMap::class.java)
        // The map opens with fixed values: umk 10.0 and a lat/lon pair, all stored as Double, so
        // the receiving side has to read them as doubles under these exact keys.
        intent.putExtra("umk", 10.0)
        intent.putExtra("lat", 51.3)
        intent.putExtra("lon", 9.3)
        startActivity(intent)
    }

    // Start der Suche von eigene POI
    fun startEigenePoi() {
        val intent = Intent(activity, FavoritenActivity::class.java)
        startActivity(intent)
    }

    ///////////////////////////////////////// Ende der Funktionen ///////////////////////////////////////////////////

    companion object {
        /**
         * Request code 0 is shared by both buttons here and by StartActivity's nearby tab, so a
         * result with this code cannot tell which of them asked.
         */
        internal val REQUEST_LOCATION = 0
    }
}
