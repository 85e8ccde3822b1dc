package de.belvitix.ralbus.umgebungssuche

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import de.belvitix.ralbus.R

/**
 * Umgebungssuche mit dem letzten bekannten Standort: GpsLastLocationFragment in start_container
 * ersetzt sich dort selbst durch UmgebungFragment, ohne Standort durch GpsSplashFragment.
 * Up führt zu MainActivity (parentActivityName im Manifest).
 */
class GpsLastLocationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gps_last_location)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.start_container, GpsLastLocationFragment()).commit()
        }
    }
}
