/*
 * Exercises MainActivity, the older start screen. It covers the greeting, the place count reported
 * once DatenbankService has run, the four StartFragment buttons and the screens they launch, and
 * the location-permission path to the nearby search. It also checks how both start screens treat
 * the service's update signal while stopped. dienstMeldet and idle come from StartActivityTest.kt
 * in the same package; dienstMeldet pops the service start the screen requested and runs it
 * synchronously.
 */
package de.belvitix.ralbus

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import de.belvitix.ralbus.dialogs.PasswortDialog
import de.belvitix.ralbus.favoriten.FavoritenActivity
import de.belvitix.ralbus.openstreet.OsmTapInMap
import de.belvitix.ralbus.suche.LiveSucheActivity
import de.belvitix.ralbus.suche.SuchDaten
import de.belvitix.ralbus.umgebungssuche.GpsSplashActivity
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.inAlle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The classic start screen and StartFragment's four buttons. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun statusZahlUndVierKnoepfe() {
        // Two places in the all-places database give the count of 2 asserted below.
        inAlle(SuchDaten.hafen, SuchDaten.wald)
        // Granted before setup, so the nearby button starts GpsSplashActivity at once instead of
        // asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertEquals("SPF-Mobil", main.supportActionBar!!.title)
        assertTrue(main.findViewById<TextView>(R.id.user_startseite).text.startsWith("Hallo lieber SPF-Mobil Nutzer."))
        assertEquals("Deine Datenbank enthällt : 2 Stellplätze", dienstMeldet(main))

        for ((knopf, screen) in listOf(R.id.btm_liveSuche to LiveSucheActivity::class.java,
            R.id.btm_umgebung to GpsSplashActivity::class.java, R.id.btm_kartensuche to OsmTapInMap::class.java,
            R.id.btm_eigene to FavoritenActivity::class.java)) {
            // nextStartedActivity is popped after every click, so each check sees only the screen
            // started by that button.
            main.findViewById<View>(knopf).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun umgebungssucheNachDerFreigabe() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btm_umgebung).performClick()
        // No permission is granted yet in this test, so the click asks for it instead of starting
        // the search.
        val anfrage = shadowOf(main).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Of the two results, one is denied and one granted. The assertion below expects that to
        // be enough for the nearby search to start.
        main.onRequestPermissionsResult(anfrage.requestCode, anfrage.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        assertEquals(GpsSplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Both start screens: the service's "UPDATE" comes after the screen saved its state. */
    @Test
    fun updateMeldungImHintergrund() {
        for (klasse in listOf(MainActivity::class.java, StartActivity::class.java)) {
            val ablauf = Robolectric.buildActivity(klasse).setup()
            val seite: AppCompatActivity = ablauf.get()
            idle()
            // Pausing, saving state and stopping, in that order, puts the screen past
            // onSaveInstanceState before the service reports. In that state no PasswortDialog may
            // appear.
            ablauf.pause().saveInstanceState(Bundle()).stop()
            dienstMeldet(seite)
            fun passwortDialog() = seite.supportFragmentManager.fragments.any { it is PasswortDialog }
            assertFalse(passwortDialog())
            // Clears the record of started services, so the next dienstMeldet only finds a start
            // made after the screen came back to the front.
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices()
            // Back in front, the service asks again and the dialog comes
            ablauf.restart().resume()
            dienstMeldet(seite)
            assertTrue(passwortDialog())
        }
    }
}
