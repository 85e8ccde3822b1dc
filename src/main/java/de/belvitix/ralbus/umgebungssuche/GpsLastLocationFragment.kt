/*
 * Resolves the device's last known position through the fused location client and hands it on by
 * replacing itself in start_container: with UmgebungFragment when a fix is cached, or with
 * GpsSplashFragment when none is. onCreateView builds the fused client and a GoogleApiClient;
 * onStart connects the latter and onStop disconnects it. The onConnected callback then reads the
 * last location and passes it through onGPSUpdate. letzterStandort is a second path that reads the
 * same last location on demand. Both paths request permission only when fine and coarse are both
 * missing.
 */
package de.belvitix.ralbus.umgebungssuche

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener

import de.belvitix.ralbus.R
import de.belvitix.ralbus.umgebung_gps_neu.UmgebungFragment

class GpsLastLocationFragment : Fragment(), GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Set only by the last-location task in onConnected. It is null when no fix is cached, and
     * onGPSUpdate turns that into the offline path.
     */
    private var mLocation: Location? = null
    private var mLocationRequest: LocationRequest? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    internal lateinit var mFusedLocationClient: FusedLocationProviderClient
    private var locationManager: LocationManager? = null
    private var standort: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_weg_zeit, container, false)
        standort = view.findViewById(R.id.ll_standort)
        // The layout is shared with GpsSplashActivity, which reveals ll_standort after five
        // seconds; here it stays hidden.
        standort!!.visibility = View.GONE

        // Built here because onCreateView runs before onStart, so both clients exist when onStart
        // calls connect. activity!! throws if the fragment is not attached.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)

        mGoogleApiClient = GoogleApiClient.Builder(activity!!)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
        locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return view
    }

    /**
     * Chooses the next screen from the cached fix: coordinates go to startUmgebungsSuche, and a
     * null fix opens GpsSplashFragment instead.
     */
    fun onGPSUpdate() {
        if (mLocation != null) {
            startUmgebungsSuche(mLocation!!.latitude, mLocation!!.longitude)
        } else {
            startOfflineGps()
        }
    }

    /**
     * Runs once the connect call from onStart succeeds. If fine and coarse are both missing, it
     * requests them and returns without reading any location.
     */
    override fun onConnected(bundle: Bundle?) {
        //Wenn noch keine Berechtigung vorhanden, erstellen
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity!!,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION),
                    REQUEST_LOCATION)
            Log.e("Passt nicht", "locationListener")
            return
        }
        //Wenn schon vorhanden, normal
        val lastLocation = mFusedLocationClient.lastLocation
        // Registering with the activity removes the listener when the activity stops, so a task
        // that finishes later does not navigate.
        lastLocation.addOnCompleteListener(activity!!, OnCompleteListener<Location> {
            mLocation = it.result
            onGPSUpdate()
        })
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.i(TAG, "Connection Suspended")
        // Reconnecting lets onConnected fire again, which reads the last location anew.
        mGoogleApiClient!!.connect()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.i(TAG, "Connection failed. Error: " + connectionResult.errorCode)
    }

    override fun onStart() {
        super.onStart()
        mGoogleApiClient!!.connect()
    }

    override fun onStop() {
        super.onStop()
        if (mGoogleApiClient!!.isConnected) {
            mGoogleApiClient!!.disconnect()
        }
    }

    override fun onLocationChanged(location: Location) {
        startUmgebungsSuche(location.latitude, location.longitude)
    }

    /**
     * The View parameter fits a layout click handler. Unlike onConnected, a null last location is
     * not routed to the offline screen: reading latitude on it throws, the catch prints the trace
     * and no transaction happens.
     */
    fun letzterStandort(view: View) {

        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL)

        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Berechtigung, wenn keine vorhanden
            ActivityCompat.requestPermissions(activity!!,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION),
                    REQUEST_LOCATION)
            Log.e("Passt nicht", "locationListener")
            return
        }

        val lastLocation = mFusedLocationClient.lastLocation
        lastLocation.addOnCompleteListener(activity!!, OnCompleteListener<Location> {
            try {
                startUmgebungsSuche(it.result.latitude, it.result.longitude)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        Log.d("reque", "--->>>>")
    }

    /**
     * Passes the coordinates as arguments under the keys lat and lon and replaces this fragment in
     * start_container. commit is asynchronous and throws IllegalStateException once the activity
     * has saved its state.
     */
    fun startUmgebungsSuche(lat: Double, lon: Double) {
        val bundle = Bundle()
        bundle.putDouble("lat", lat)
        bundle.putDouble("lon", lon)

        val fragment: Fragment = UmgebungFragment()
        fragment.arguments = bundle

        activity!!.supportFragmentManager.beginTransaction().replace(R.id.start_container, fragment).commit()
    }

    fun startOfflineGps() {
        val fragment: Fragment = GpsSplashFragment()
        activity!!.supportFragmentManager.beginTransaction().replace(R.id.start_container, fragment).commit()
    }


    companion object {
        private const val REQUEST_LOCATION = 0
        private var UPDATE_INTERVAL = (500).toLong()
        private var FASTEST_INTERVAL: Long = 5

        private var TAG = "GPSLastLocation------"

        @JvmStatic
        fun newInstance(): GpsLastLocationFragment {
            return GpsLastLocationFragment()
        }
    }
}
