/*
 * Shows a waiting screen until a first location fix arrives, then hands its coordinates to
 * UmgebungFragment. onCreateView either requests the fine and coarse location permissions or calls
 * doIt. doIt fills locationManager, providerName and locationListener, which onResume and onPause
 * then use to start and stop updates. When no permission was granted at creation, those fields
 * stay null and the null-safe calls in onResume and onPause do nothing. After five seconds the
 * standort layout becomes visible, and button2 leads to GpsLastLocationActivity.
 */
package de.belvitix.ralbus.umgebungssuche

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import de.belvitix.ralbus.R
import de.belvitix.ralbus.dialogs.UmgebungDialog
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.umgebung_gps_neu.UmgebungFragment

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * A simple [Fragment] subclass.
 * Use the [GpsSplashFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
@SuppressLint("MissingPermission")
class GpsSplashFragment : Fragment() {
    companion object {
        /**
         * Request code sent with the permission request in onCreateView.
         */
        private var REQUEST_PERMISSION_ACCESS_FINE_LOCATION = 123
        private var TAG = "GPSSucheActivity1------"

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                GpsSplashFragment()
    }
    private var spfUtil: SpfUtil? = null
    /**
     * locationManager, providerName and locationListener are assigned only in doIt, so they are
     * null whenever doIt has not run.
     */
    private var locationManager: LocationManager? = null
    private var providerName: String? = null
    private var locationListener: LocationListener? = null
    private var isGpsEnabled: Boolean = false
    private var mHandler: Handler? = null
    /**
     * Becomes visible through hinweisOn, five seconds after the view is created.
     */
    internal var standort: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_weg_zeit, container, false)
        spfUtil = SpfUtil(activity)

        // The cast fails with an exception if fragment_weg_zeit has no LinearLayout with this id.
        standort = view.findViewById(R.id.ll_standort) as LinearLayout

        /*erst mal Berechtigungen überprüfen - aber bei negativer Antwort
        wird nur LocationListener auf null
        gesetzt*/
        if (ActivityCompat.checkSelfPermission(activity!!,
                        Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&

                ActivityCompat.checkSelfPermission(activity!!,
                        Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // This branch runs only when neither permission is granted, and it does not call doIt.
            // One granted permission of the two is enough to take the else branch.
            ActivityCompat.requestPermissions(activity!!,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION),
                    REQUEST_PERMISSION_ACCESS_FINE_LOCATION)
            Log.e("Passt nicht" , "locationListener")
        } else {
            doIt()
            Log.e(TAG , "Berechtigung ok - Do it!")        }
        // The delayed hint is started whether or not permission was granted.
        hinweisOn()
        (view.findViewById(R.id.button2) as Button).setOnClickListener {
            // Opens GpsLastLocationActivity and finishes the host activity, so Back does not
            // return to this screen.
            val intent = Intent(getActivity(), GpsLastLocationActivity::class.java)
            startActivity(intent)
            activity?.finish()
        }
        return view
    }
    private fun showUmgebungDialog() {
        val manager = activity!!.supportFragmentManager
        val dialog = UmgebungDialog()
        dialog.show(manager, "fragment_edit_name")
    }



    override fun onResume() {
        super.onResume()
        // From API 23 permissions can change at runtime and are checked again here. Below 23 they
        // are granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            // FINE or COARSE, as for doIt() in onCreateView.
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Asks for a fix at most every 1000 ms with a minimum distance of 0, so a new fix
                // is delivered even when the device has not moved.
                locationManager?.requestLocationUpdates(providerName, 1000, 0f, locationListener)
            }
        } else {
            locationManager?.requestLocationUpdates(providerName, 1000, 0f, locationListener)
        }
    }
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Mirrors onResume, so the listener receives no fixes while the fragment is
                // paused.
                locationManager?.removeUpdates(locationListener)
            }
        } else {
            locationManager?.removeUpdates(locationListener)
        }
    }


    private fun doIt() {
        if (Build.VERSION.SDK_INT >= 23) {
            // The class-based getSystemService overload exists from API 23. Older versions use the
            // service name and a cast.
            locationManager = activity!!.getSystemService(LocationManager::class.java)
        } else {
            locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
        // The result only decides between a log line and a toast. The provider choice below does
        // not depend on it.
        isGpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (isGpsEnabled)
            Log.e (TAG, "GPS ist eingeschaltet")
        else {
             spfUtil!!.showToast("Bitte GPS einschalten")
        }
        // This loop only logs each provider and its requirements and has no effect on the choice.
        for (name in locationManager!!.allProviders) {
            val enabled = locationManager!!.isProviderEnabled(name)
            Log.d(TAG, "Name: $name --- isProviderEnabled(): $enabled\n")
            if (enabled) {
                val provider = locationManager!!.getProvider(name)
                Log.d(TAG, "   requiresCell(): ${provider.requiresCell()}\n")
                Log.d(TAG, "   requiresNetwork(): ${provider.requiresNetwork()}\n")
                Log.d(TAG, "   requiresSatellite(): ${provider.requiresSatellite()}\n\n")
            }
        }

        // Bester aktivierter Provider für genaue Position bei geringem Stromverbrauch
        val criteria = Criteria()
        // Fine accuracy with low power use. getBestProvider relaxes these criteria when no
        // provider meets them all.
        criteria.accuracy = Criteria.ACCURACY_FINE
        criteria.powerRequirement = Criteria.POWER_LOW
        // Passing true restricts the choice to enabled providers. With none enabled, GPS is asked,
        // whose fixes come once the user switches it on.
        providerName = locationManager!!.getBestProvider(criteria, true) ?: LocationManager.GPS_PROVIDER
        Log.d(TAG, "\nVerwende $providerName\n")


        // onLocationChanged is the only callback here that does more than log.
        locationListener = object : LocationListener {
            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                Log.d(TAG, "onStatusChanged()\n")
            }

            override fun onProviderEnabled(provider: String) {
                Log.d(TAG, "onProviderEnabled()\n")
            }

            override fun onProviderDisabled(provider: String) {
                Log.d(TAG, "onProviderDisabled()\n")
            }

            override fun onLocationChanged(location: Location?) {
                Log.d(TAG, "\nonLocationChanged()\n")
                if (location != null) {
                    onGPSUpdate(location)
                }
            }
        }
    }


    /**
     * Puts latitude and longitude into the arguments as "lat" and "lon", then replaces the
     * contents of start_container with a new UmgebungFragment. Being replaced takes this fragment
     * through onPause, which removes the location updates.
     */
    fun onGPSUpdate(location: Location?) {
        Log.e (TAG, "Koordinaten gefunden")
        val bundle = Bundle()
        bundle.putDouble("lat" , location!!.latitude)
        bundle.putDouble("lon" , location.longitude)

        val UmgebungFragment = UmgebungFragment()
        UmgebungFragment.arguments = bundle

        // There is no addToBackStack call, so Back does not bring this fragment back.
        activity!!.supportFragmentManager.beginTransaction().replace(R.id.start_container, UmgebungFragment).commit()

    }
    fun hinweisOn() {
        doAsync{
            // The sleep runs on Anko's background thread. uiThread posts the visibility change to
            // the main thread, because views may only be changed there.
            Thread.sleep(5000)
            uiThread { standort?.visibility = View.VISIBLE}
        }
    }
}
