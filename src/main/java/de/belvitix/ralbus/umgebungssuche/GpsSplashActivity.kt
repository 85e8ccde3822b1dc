/*
 * Waits for a first position fix from the platform LocationManager, then replaces itself with
 * UmgebungActivity, carrying the coordinates as extras. onCreate checks permission and either
 * calls doIt at once or defers it to onRequestPermissionsResult. doIt sets locationManager,
 * providerName and locationListener, which onResume uses to register for updates and onPause to
 * remove them. Meanwhile a background thread sleeps five seconds and then, through a main-thread
 * Handler, shows ll_standort, beside which letzterStandort switches to GpsLastLocationActivity.
 */
package de.belvitix.ralbus.umgebungssuche

import android.Manifest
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
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.NavUtils
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import de.belvitix.ralbus.MainActivity
import de.belvitix.ralbus.R
import de.belvitix.ralbus.dialogs.UmgebungDialog
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.umgebung_gps_neu.UmgebungActivity

class GpsSplashActivity : AppCompatActivity() {

    /**
     * Stays null until doIt runs, like providerName and locationListener. onResume and onPause
     * dereference it with !!, so they rely on doIt having run whenever permission is held.
     */
    private var locationManager: LocationManager? = null

    private var providerName: String? = null
    private var locationListener: LocationListener? = null
    private var isGpsEnabled = false
    private var standort: LinearLayout? = null
    private var spfUtil: SpfUtil? = null

    /**
     * Created in onCreate on the main thread, so runnables posted from autoHinweis run where views
     * may be changed.
     */
    private var mHandler: Handler? = null


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_weg_zeit)

        mHandler = Handler()

        //Benötigt für Folgeaktivitäten, die nach einer bestimmten Zeit berechnet werden
        standort = findViewById(R.id.ll_standort)
        spfUtil = SpfUtil(this)

        //Wenn keine Berechtigung, erstellt
        if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // doIt is deferred until the user answers; the request code is the one
            // onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    REQUEST_PERMISSION_ACCESS_FINE_LOCATION)
            Log.e("Passt nicht", "locationListener")
        } else {
            // Calling doIt here, before onResume, sets the fields that onResume needs to register
            // for updates.
            doIt()
            Log.d(TAG, "Berechtigung ok - Do it!")
        }

        //ActionBar - upEnabled
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        //Hinweis nach 5 Sekunden einblenden
        autoHinweis.start()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        // A fine or a coarse-only grant starts doIt.
        if (requestCode == REQUEST_PERMISSION_ACCESS_FINE_LOCATION && grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
            // A denied request leaves the location fields null, and on API 23+ onResume then
            // registers nothing.
            doIt()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.umgebungssuche, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent(this, MainActivity::class.java)
                NavUtils.navigateUpTo(this, intent)
                // After navigating up to MainActivity, the item is still passed to the superclass,
                // whose result is returned.
                super.onOptionsItemSelected(item)
            }
            R.id.umgebung_gps -> {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                true
            }
            R.id.umgebung_info -> {
                showUmgebungDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showUmgebungDialog() {
        /*Showing the fragment with an DialogFragment object */
        val dialog = UmgebungDialog()
        dialog.show(supportFragmentManager, "fragment_edit_name")
    }

    override fun onResume() {
        super.onResume()

        // Updates every 3000 ms with no minimum distance, only while resumed. On API 23+ fine or
        // coarse permission is required, and onPause removes updates under the same condition so
        // the two calls stay paired.
        if (Build.VERSION.SDK_INT >= 23) {

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager!!.requestLocationUpdates(providerName, 3000, 0f, locationListener)
            }
        } else {
            locationManager!!.requestLocationUpdates(providerName, 3000, 0f, locationListener)
        }
    }

    override fun onPause() {
        super.onPause()

        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager!!.removeUpdates(locationListener)
            }
        } else {
            locationManager!!.removeUpdates(locationListener)
        }
    }

    /**
     * Prepares the state that onResume and onPause share: the manager, the chosen provider and the
     * listener. Apart from these it only logs provider details and shows a toast when GPS is off.
     */
    private fun doIt() {
        //Informationen zu den verfügbaren Providern anfordern
        if (Build.VERSION.SDK_INT >= 23) {
            // API 23 offers the typed getSystemService(Class); older levels cast the result of the
            // name-based lookup.
            locationManager = getSystemService(LocationManager::class.java)
        } else {
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }

        //Ist GPS eingeschaltet?
        isGpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)

        //Wenn GPS nicht eingeschaltet, Hinweis anzeigen
        if (isGpsEnabled) {
            Log.e(TAG, "GPS ist eingeschaltet")
        } else {
            spfUtil!!.showToast("Bitte GPS einschalten")
        }

        // Diagnostic only: logs each provider's enabled flag and, for enabled ones, its cell,
        // network and satellite needs. Nothing here affects the chosen provider.
        for (prov in locationManager!!.allProviders) {
            val enabled = locationManager!!.isProviderEnabled(prov)
            Log.d(TAG, "Name: $prov --- isProviderEnabled(): $enabled\n")

            if (enabled) {
                val mProvider = locationManager!!.getProvider(prov)
                Log.d(TAG, "   requiresCell(): " + mProvider.requiresCell() + "\n")
                Log.d(TAG, "   requiresNetwork(): " + mProvider.requiresNetwork() + "\n")
                Log.d(TAG, "   requiresSatellite(): " + mProvider.requiresSatellite() + "\n\n")
            }
        }

        //Adjust some requirements according to your needs
        val criteria = Criteria()
        // Fine accuracy with low power. Passing true limits the choice to enabled providers; with
        // none enabled, GPS is asked, whose fixes come once the user switches it on.
        criteria.accuracy = Criteria.ACCURACY_FINE

        criteria.powerRequirement = Criteria.POWER_LOW
        // The elvis keeps providerName non-null for the requestLocationUpdates call in onResume.
        providerName = locationManager!!.getBestProvider(criteria, true) ?: LocationManager.GPS_PROVIDER
        Log.d(TAG, "\nVerwende $providerName\n")

        // Only onLocationChanged acts; the status and provider callbacks just log.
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
                   // A non-null fix starts UmgebungActivity and finishes this activity, and the
                   // following onPause removes this listener.
                   onGPSUpdate(location)
               }
            }
        }

        //nur für Tests
        val loc = Location(LocationManager.GPS_PROVIDER)
        // Location.convert parses these degrees:minutes strings. The resulting location is only
        // logged and is never passed to onGPSUpdate.
        loc.latitude = Location.convert("49:27")
        loc.longitude = Location.convert("11:5")
        Log.d(TAG, "\nlatitude: " + loc.latitude + "\n")
        Log.d(TAG, "longitude: " + loc.longitude + "\n")
    }

    /**
     * location!! throws on null; the shown caller checks for null first. finish removes this
     * screen from the back stack, so pressing back from UmgebungActivity does not return to the
     * waiting screen.
     */
    fun onGPSUpdate(location: Location?) {
        //Den neuen Workflow starten
        val intent = Intent(this, UmgebungActivity::class.java)
        intent.putExtra("lat", location!!.latitude)
        intent.putExtra("lon", location.longitude)
        intent.putExtra("wert", 0.2)
        intent.putExtra("platz", "Umgebungssuche")
        startActivity(intent)
        this.finish()
    }

    /**
     * The View parameter fits a layout click handler. Finishing here keeps the waiting screen from
     * resuming and registering for updates again.
     */
    fun letzterStandort(view: View) {
        startActivity(Intent(this, GpsLastLocationActivity::class.java))
        this.finish()
    }



    /**
     * Posted through mHandler so the visibility change runs on the main thread rather than on
     * autoHinweis.
     */
    private val showUpdate = Runnable {
        Log.d(TAG, "Hinweis kommt")
        standort!!.visibility = View.VISIBLE
    }

    /**
     * Created with the activity and started in onCreate; sleeping here keeps the main thread free
     * for the five seconds. An interrupt only prints the trace and posts showUpdate early.
     * mHandler is set in onCreate before start, so its !! holds.
     */
    private val autoHinweis = object : Thread() {
        // Wartet 5 Sekunden und zeigt dann den Hinweis über den Handler an
        override fun run() {
            try {
                sleep(5000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            this@GpsSplashActivity.mHandler!!.post(showUpdate)
        }
    }


    companion object {

        private var TAG = "GPSSucheActivity1------"

        //For Permission
        private var REQUEST_PERMISSION_ACCESS_FINE_LOCATION = 123
    }


}
