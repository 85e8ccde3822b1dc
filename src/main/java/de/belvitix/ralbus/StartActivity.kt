/*
 * Hosts the main screen. A bottom navigation bar swaps one of several pre-built fragments into
 * start_container and sets the action bar title. The options menu opens dialogs or the settings
 * screen, or toggles the night theme. onCreate must run first: it assigns su, which startUmgebung
 * and the theme toggle depend on, and it captures the night mode that the toggle switches from.
 * Leaving the screen takes repeated Back presses, timed through two flags and delayed handler
 * callbacks.
 */
package de.belvitix.ralbus

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import de.belvitix.ralbus.dialogs.DetailDialog
import de.belvitix.ralbus.dialogs.DetailIconDialog
import de.belvitix.ralbus.dialogs.StartDialog
import de.belvitix.ralbus.favoriten.FavoritenFragment
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.suche.SucheFragment
import de.belvitix.ralbus.umgebungssuche.GpsLastLocationFragment
import de.belvitix.ralbus.umgebungssuche.GpsSplashFragment

class StartActivity : AppCompatActivity() {
    /**
     * Armed by a Back press that comes within two seconds of an earlier one; while it is set, the
     * next press leaves the screen. It is cleared two seconds after being armed.
     */
    private var doubleBackToExitPressedOnce: Boolean = false
    /**
     * Set by every Back press and cleared two seconds later, so it tells whether the previous
     * press was recent.
     */
    private var backToExitPressedOnce: Boolean = false
    val mManager = supportFragmentManager
    /**
     * Each fragment is created once with the activity and reused, so switching tabs back and forth
     * puts the same instances into the container instead of new ones.
     */
    val startFragment = StartFragmentBottom()
    val sucheFragment = SucheFragment()
    val gpsLastLocationFragment = GpsLastLocationFragment()
    val favoritenFragment = FavoritenFragment()
    val startFragmentDetail = StartFragmentDetail()
    val gpsSplashFragment = GpsSplashFragment()
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    internal lateinit var su: SpfUtil
    /**
     * Night mode in effect when onCreate ran. The night menu item switches relative to this value,
     * and recreate() reads it again through a fresh onCreate.
     */
    private var modeType = 0
    //Log Test Variable
    private val TAG = this.javaClass.simpleName

    ///////////////////////////////////////// Start der Funktionen ///////////////////////////////////////////////////////

    // die Aktion beim Drücken des Start Info Buttons
    private fun showStartDialog() {
        val fragmentManager = supportFragmentManager
        val dialogFragment = StartDialog()
        // Each call builds a new dialog instance and shows it under this tag in the fragment
        // manager.
        dialogFragment.show(fragmentManager, "fragment_edit_name")
    }

    // die Aktion beim Drücken des Piktogramme Buttons
    private fun showPiktogramme() {
        val fragmentManager = supportFragmentManager
        val dialogFragment = DetailDialog()
        dialogFragment.show(fragmentManager, "fragment_piktogramme")
    }

    // die Aktion beim Drücken des Symbole Buttons
    private fun showSymbole() {
        val fragmentManager = supportFragmentManager
        val dialogFragment = DetailIconDialog()
        dialogFragment.show(fragmentManager, "fragment_symbole")
    }

    // startet die Umgebungssuche, online oder offline
    protected fun startUmgebung() {
        // The online check picks the location fragment or the offline splash fragment. Both fill
        // the same start_container and differ only in the title set afterwards.
        if (su.isOnline()) {
            val transaction = mManager.beginTransaction().replace(R.id.start_container, gpsLastLocationFragment)
            transaction.commit()
            this.supportActionBar!!.title = "Umgebungssuche"
        } else {
            val transaction = mManager.beginTransaction().replace(R.id.start_container, gpsSplashFragment)
            transaction.commit()
            this.supportActionBar!!.title = "Umgebungssuche offline"
        }
    }

    ///////////////////////////////////////// Ende der Funktionen ///////////////////////////////////////////////////////

    ///////////////////////////////////////// Start des Listeners ///////////////////////////////////////////////////////

    // dieser Block schaltet den entsprechenden Fragment frei
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            // Returning true marks the tapped item as selected in the bar. An unknown id falls
            // through to return false, so the selection stays as it was.
            when (item.itemId) {
                R.id.navigation_home -> {
                    val transaction = mManager.beginTransaction().replace(R.id.start_container, startFragment)
                    transaction.commit()
                    supportActionBar!!.title = "SPF-Mobil"
                    return true
                }
                R.id.navigation_suche -> {
                    val transaction = mManager.beginTransaction().replace(R.id.start_container, sucheFragment)
                    transaction.commit()
                    supportActionBar!!.title = "Stellplatzsuche"
                    return true
                }
                R.id.navigation_favorite -> {
                    val transaction = mManager.beginTransaction().replace(R.id.start_container, favoritenFragment)
                    transaction.commit()
                    supportActionBar!!.title = "Meine Favoriten"
                    return true
                }
                R.id.navigation_umgebung -> {
                    // Permission is requested only when both fine and coarse location are denied;
                    // if either is granted, the search starts at once, else once the answer grants
                    // one. The request uses StartFragment's REQUEST_LOCATION code, and the tab
                    // returns true in both branches.
                    if (ActivityCompat.checkSelfPermission(this@StartActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this@StartActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Kein Zugriff... neu anfordern
                        ActivityCompat.requestPermissions(this@StartActivity, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), StartFragment.REQUEST_LOCATION)
                        Log.e("Kein Zugriff!", "locationListener")
                    } else {
                        startUmgebung()
                    }
                    return true
                }
            }
            return false
        }
    }

    ///////////////////////////////////////// Ende des Listeners ///////////////////////////////////////////////////////

    ///////////////////////////////////////// Start des Hauptprogramms //////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // Runs only on a fresh start. After recreation, for example from the night toggle, the
        // fragment manager restores the previously shown fragment, and replacing it here would
        // reset the tab to the start fragment.
        if (savedInstanceState == null) {
            val transaction = mManager.beginTransaction().replace(R.id.start_container, startFragment)
            transaction.commit()
        }
        // The detail fragment is added only when the inflated layout contains detail_container.
        // Unlike the start fragment, this replacement runs on every creation, including
        // recreation.
        if (findViewById<View>(R.id.detail_container) != null) {
            val transaction = mManager.beginTransaction().replace(R.id.detail_container, startFragmentDetail)
            transaction.commit()
        }
        su = SpfUtil(this)
        // The night mode is read after setThemeToActivity has run, so modeType holds the mode as
        // it stands after that call.
        su.setThemeToActivity(this@StartActivity)
        modeType = AppCompatDelegate.getDefaultNightMode()
        supportActionBar!!.title = "SPF-Mobil"
    }

    // Wird Menü-Datei zugewiesen (main.xml)
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    // hier wird geschaltet wenn man ein menü anklickt
    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> {
                val intent = Intent(this.applicationContext, SettingsActivity::class.java)
                // Request code 100 identifies the settings screen's result when it returns to this
                // activity.
                this.startActivityForResult(intent, 100)
            }
            R.id.action_pictogramme -> showPiktogramme()
            R.id.action_symbole -> showSymbole()
            R.id.action_info_main -> showStartDialog()
            // Example: if onCreate saw MODE_NIGHT_NO, a tap sets MODE_NIGHT_YES, stores "Dunkel"
            // under "design" and recreates the activity. The new onCreate then reads
            // MODE_NIGHT_YES, so the next tap goes back to "Hell". MODE_NIGHT_AUTO also switches
            // to dark, and any other mode leaves the theme unchanged.
            R.id.action_night -> if (modeType == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                su.SavePrefString("design", "Dunkel")
                recreate()
            } else if (modeType == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                su.SavePrefString("design", "Hell")
                recreate()
            } else if (modeType == AppCompatDelegate.MODE_NIGHT_AUTO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                su.SavePrefString("design", "Dunkel")
                recreate()
            }
            R.id.action_close -> finish()
            else -> {
            }
        }
        // Every item, handled or not, ends here and returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

    // Das Ergebnis der Einstellungen (100) geht an die Activity: der Start-Tab prüft bei 99 neu.
    // Nach recreate() steht dort eine vom Fragment-Manager erzeugte Instanz, nicht startFragment.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (mManager.findFragmentById(R.id.start_container) as? StartFragmentBottom)
            ?.onActivityResult(requestCode, resultCode, data)
    }

    // Antwort auf die Anfrage des Umgebungs-Tabs: mit Standortzugriff startet die Umgebungssuche.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == StartFragment.REQUEST_LOCATION && grantResults.contains(PackageManager.PERMISSION_GRANTED)) startUmgebung()
    }

    override fun onBackPressed() {
        // Trace: a first press sets backToExitPressedOnce. A second press within two seconds sees
        // it, arms doubleBackToExitPressedOnce and shows the hint. A third press within two
        // seconds of that leaves through super.onBackPressed(). Presses spaced more than two
        // seconds apart never get past the first step.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        if (backToExitPressedOnce) {
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, "Noch einmal R\u00fccktaste zum Beenden", Toast.LENGTH_SHORT).show()
            // A Handler created without arguments binds to the calling thread's looper, here the
            // main thread, so the reset runs on the UI thread two seconds later.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
        backToExitPressedOnce = true
        Handler().postDelayed({ backToExitPressedOnce = false }, 2000)
    }
///////////////////////////////////////// Ende des Hauptprogramms //////////////////////////////////////////////////
}
