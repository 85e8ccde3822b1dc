package de.belvitix.ralbus.funktionen

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log

/**
 * Fragt beim LocationManager einen Standort von den eingeschalteten Anbietern (GPS, Netz) an und
 * gibt den ersten, der eintrifft, an LocationResult.gotLocation weiter.
 */
class MyLocation(context: Context) {

    private val TAG = "MyLocation"
    private val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var locationResult: LocationResult? = null

    /**
     * Set by getLocation: whether the GPS provider is switched on.
     */
    var gps_enabled = false

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Only the first fix is handed on; all updates stop with it.
            lm.removeUpdates(this)
            locationResult?.gotLocation(location)
            locationResult = null
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * With no provider on, nothing is requested and nothing arrives. Without the location
     * permission the request fails, which is logged, and no fix arrives either.
     */
    fun getLocation(context: Context, result: LocationResult) {
        locationResult = result
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        try {
            if (gps_enabled)
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener, context.mainLooper)
            if (network_enabled)
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener, context.mainLooper)
        } catch (e: SecurityException) {
            Log.e(TAG, "Keine Berechtigung für den Standort")
        }
    }

    abstract class LocationResult {
        abstract fun gotLocation(location: Location)
    }
}
