/*
 * Robolectric tests of the nearby search. GpsSplashActivity, or GpsSplashFragment in
 * StartActivity's nearby tab, waits for a location fix and then opens UmgebungActivity or
 * UmgebungFragment at that position. When GPS or every provider is off, it asks for it by toast
 * but keeps waiting, so a later fix, from GPS or the network, still leads on. A last known GPS
 * location skips the wait, and approximate location alone is enough. In UmgebungActivity, the
 * radius seekbar and the power checkbox pick which stored places appear, and each search replaces
 * the list's adapter and the contents of DataBaseUmgebung.
 */
package de.belvitix.ralbus.umgebungssuche

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.CheckBox
import android.widget.SeekBar
import de.belvitix.ralbus.R
import de.belvitix.ralbus.StartActivity
import de.belvitix.ralbus.database.DataBaseUmgebung
import de.belvitix.ralbus.umgebung_gps_neu.UmgebungActivity
import de.belvitix.ralbus.umgebung_gps_neu.UmgebungFragment
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.fix
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.inAlle
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.platz
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.standort
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.warteBis
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.zeilen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UmgebungssucheTest {

    @Test
    fun fixFuehrtZurSucheMitRadiusUndFilter() {
        // North of the fix at 51.0/9.0 by 0.02, 0.08, 0.14 and 0.25 degrees, about 2.2, 8.9, 15.6
        // and 27.8 km; place 1 alone has no power.
        inAlle(platz(1, 51.02, 9.0, strom = "0"), platz(2, 51.08, 9.0), platz(3, 51.14, 9.0), platz(4, 51.25, 9.0))
        val standort = standort()
        val splash = Robolectric.buildActivity(GpsSplashActivity::class.java).setup().get()
        // The fix makes the splash start UmgebungActivity and finish itself, which the next lines
        // check.
        standort.simulateLocation(fix(51.0, 9.0))
        shadowOf(Looper.getMainLooper()).idle()
        val umgebung = Robolectric.buildActivity(UmgebungActivity::class.java,
            shadowOf(splash).nextStartedActivity).setup().get()
        assertTrue(splash.isFinishing)

        // 20 km leaves out pitch 4 (28 km), the power filter pitch 1
        umgebung.findViewById<SeekBar>(R.id.seekBar2).progress = 20
        umgebung.findViewById<CheckBox>(R.id.cb_strom_umg).isChecked = true
        umgebung.findViewById<Button>(R.id.btn_umgebungssuche).performClick()
        val liste = umgebung.findViewById<RecyclerView>(R.id.rv_umgebung_sp_liste)
        // The search runs in the background; the list gets its adapter only once results are in.
        warteBis { liste.adapter != null }

        // Sorted as the code sorts: on the metres as text, so 15.58 km comes before 8.9 km
        assertEquals(listOf(listOf("Platz 3", "15.58 Km"), listOf("Platz 2", "8.90 Km")),
            zeilen(liste, R.id.title, R.id.duration))
        // The results are also stored in the nearby database, which holds only this search's
        // places.
        assertEquals(setOf(2, 3), DataBaseUmgebung(umgebung).allStellplaetze.map { it.nummer }.toSet())

        // A wider radius searches anew and finds pitch 4 too
        val erste = liste.adapter
        umgebung.findViewById<SeekBar>(R.id.seekBar2).progress = 30
        umgebung.findViewById<Button>(R.id.btn_umgebungssuche).performClick()
        // The button is disabled right after the click, while the search runs.
        assertFalse(umgebung.findViewById<Button>(R.id.btn_umgebungssuche).isEnabled)
        // An identity check: the new search sets a new adapter object.
        warteBis { liste.adapter !== erste }
        // Place 1 stays out because the power checkbox is still checked.
        assertEquals(setOf(2, 3, 4), DataBaseUmgebung(umgebung).allStellplaetze.map { it.nummer }.toSet())
        assertTrue(umgebung.findViewById<Button>(R.id.btn_umgebungssuche).isEnabled)
    }

    @Test
    fun wartenMitAusgeschaltetemStandort() {
        val standort = standort()
        val dienst = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // Every provider is switched off before the splash is built, so it starts without any
        // location source.
        dienst.allProviders.forEach { standort.setProviderEnabled(it, false) }
        val splash = Robolectric.buildActivity(GpsSplashActivity::class.java).setup().get()
        assertEquals("Bitte GPS einschalten", ShadowToast.getTextOfLatestToast())
        // Switched on, GPS brings the fix that leads to the search
        standort.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        standort.simulateLocation(fix(51.0, 9.0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(UmgebungActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun umgebungsTabNachDerFreigabeNurUngefaehr() {
        val app = RuntimeEnvironment.getApplication()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        start.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_umgebung
        // The tab asked for permissions on selection; the result below answers that same request
        // with its request code.
        val anfrage = shadowOf(start).lastRequestedPermission
        // Only approximate location is granted, matching the DENIED/GRANTED pair passed on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        start.onRequestPermissionsResult(anfrage.requestCode, anfrage.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Umgebungssuche", start.supportActionBar!!.title)
        assertTrue(start.supportFragmentManager.findFragmentById(R.id.start_container) is GpsSplashFragment)
        // With approximate location only, the wait still gets its fix
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix(51.0, 9.0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(start.supportFragmentManager.findFragmentById(R.id.start_container) is UmgebungFragment)
    }

    @Test
    fun umgebungsTabMitUndOhneLetztenStandort() {
        val standort = standort()
        // Permissions are granted but there is no last known location, so the tab shows the
        // waiting fragment.
        assertTrue(umgebungsTab() is GpsSplashFragment)

        // GPS off: the tab asks for it and still waits, so a network fix leads on to the nearby list
        standort.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val splash = umgebungsTab()
        assertTrue(splash is GpsSplashFragment)
        assertEquals("Bitte GPS einschalten", ShadowToast.getTextOfLatestToast())
        val start = splash.activity!!
        // A network fix without a time set is enough to leave the wait.
        standort.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 51.0; longitude = 9.0 })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(start.supportFragmentManager.findFragmentById(R.id.start_container) is UmgebungFragment)
        standort.setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        standort.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(51.0, 9.0))
        val fragment = umgebungsTab()
        assertTrue(fragment is UmgebungFragment)
        // The fragment gets the last known latitude as its "lat" argument.
        assertEquals(51.0, fragment.arguments!!.getDouble("lat"), 0.0)
    }

    /**
     * Each call builds a new StartActivity, selects the nearby tab and runs the looper so the
     * fragment transaction is applied; !! fails if the container holds no fragment.
     */
    private fun umgebungsTab(): Fragment {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        start.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_umgebung
        shadowOf(Looper.getMainLooper()).idle()
        return start.supportFragmentManager.findFragmentById(R.id.start_container)!!
    }
}
