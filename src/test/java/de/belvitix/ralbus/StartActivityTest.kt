/*
 * Tests StartActivity, the tabbed start screen, for a user who is not unlocked, and defines two
 * helpers that other tests import. idle runs the main looper's due tasks. dienstMeldet pops the
 * DatenbankService start a screen requested, runs that IntentService synchronously and returns the
 * count line it leads to. The first test walks through the hint dialog, the service count, each
 * bottom tab with its fragment and title, and the back key. The second uses the large-screen
 * layout, where a search result opens its detail beside the list.
 */
package de.belvitix.ralbus

import android.Manifest
import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import de.belvitix.ralbus.detail_anzeige.StellplatzDetailFragment
import de.belvitix.ralbus.dialogs.UserHinweisDialog
import de.belvitix.ralbus.favoriten.FavoritenFragment
import de.belvitix.ralbus.server.DatenServer
import de.belvitix.ralbus.services.DatenbankService
import de.belvitix.ralbus.suche.SuchDaten
import de.belvitix.ralbus.suche.SucheFragment
import de.belvitix.ralbus.umgebungssuche.GpsSplashFragment
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.inAlle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Runs every task due on the main looper, so posted UI work finishes before the next assertion.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the DatenbankService that [seite] started and returns the count line the screen then shows. */
internal fun dienstMeldet(seite: Activity): String {
    // Pops the most recent service start, so each call consumes one request; the test fails if the
    // screen started none.
    val auftrag = shadowOf(seite).nextStartedService
    assertEquals(DatenbankService::class.java.name, auftrag.component!!.className)
    // handleIntent runs the service's work on the test thread, so the database work is done when
    // it returns.
    Robolectric.buildIntentService(DatenbankService::class.java, auftrag).create().handleIntent()
    // Delivers whatever the service posted back to the screen before the count view is read.
    idle()
    return seite.findViewById<TextView>(R.id.platzanzahl).text.toString()
}

/** The start screen with its tabs, as a user who is not unlocked. */
@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Idles after setup so work posted during startup, such as the hint dialog, is in place before
     * the test looks.
     */
    private fun starte() = Robolectric.buildActivity(StartActivity::class.java).setup().get().also { idle() }

    /**
     * Returns the class of the fragment in the given container. The !! fails the test at once if
     * the container is empty.
     */
    private fun AppCompatActivity.inhalt(id: Int) = supportFragmentManager.findFragmentById(id)!!.javaClass

    @Test
    fun startseiteTabsZahlUndZurueck() {
        inAlle(SuchDaten.hafen, SuchDaten.blick, SuchDaten.wald)
        val start = starte()
        assertEquals("SPF-Mobil", start.supportActionBar!!.title)
        assertEquals(start.getString(R.string.user_hinweis_start),
            start.findViewById<TextView>(R.id.user_startseite).text.toString())
        // single() also checks that exactly one hint dialog was shown.
        val hinweis = start.supportFragmentManager.fragments.filterIsInstance<UserHinweisDialog>().single()
        assertEquals(start.getString(R.string.user_hinweis_dialog),
            hinweis.view!!.findViewById<TextView>(R.id.info_umgebung).text.toString())

        assertEquals("Deine Datenbank enthällt : 3 Stellplätze", dienstMeldet(start))
        // The toast comes from the same service run, so it is checked right after it.
        assertEquals("Testdatenbank", ShadowToast.getTextOfLatestToast())

        // Offline, the nearby tab puts the splash fragment
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Home is visited last, so the back-key checks below start from the home tab.
        for ((tab, fragment, titel) in listOf(
            Triple(R.id.navigation_suche, SucheFragment::class.java, "Stellplatzsuche"),
            Triple(R.id.navigation_favorite, FavoritenFragment::class.java, "Meine Favoriten"),
            Triple(R.id.navigation_umgebung, GpsSplashFragment::class.java, "Umgebungssuche offline"),
            Triple(R.id.navigation_home, StartFragmentBottom::class.java, "SPF-Mobil"))) {
            start.findViewById<View>(tab).performClick()
            idle()
            assertEquals(fragment, start.inhalt(R.id.start_container))
            assertEquals(titel, start.supportActionBar!!.title)
        }

        // Two presses leave the screen open with the exit warning; a third finishes it.
        start.onBackPressed()
        start.onBackPressed()
        assertEquals("Noch einmal Rücktaste zum Beenden", ShadowToast.getTextOfLatestToast())
        assertFalse(start.isFinishing)
        start.onBackPressed()
        assertTrue(start.isFinishing)
    }

    @Test
    @Config(qualifiers = "large")
    fun grosserBildschirmZeigtDetailDaneben() {
        // DatenServer.start and SuchDaten.laden prepare the data the search below finds.
        DatenServer.start()
        SuchDaten.laden()
        val start = starte()
        // The large qualifier selects a layout with a second container, which starts out holding
        // StartFragmentDetail.
        assertEquals(StartFragmentDetail::class.java, start.inhalt(R.id.detail_container))

        start.findViewById<View>(R.id.navigation_suche).performClick()
        idle()
        val seite = start.supportFragmentManager.findFragmentById(R.id.start_container)!!.view!!
        // SuchDaten.suche searches for the text and returns the names listed; only Waldruhe
        // matches.
        assertEquals(listOf("Waldruhe"), SuchDaten.suche(seite, "waldruhe"))
        seite.findViewById<RecyclerView>(R.id.rv_suche_sp_liste).getChildAt(0).performClick()
        idle()
        val detail = start.supportFragmentManager.findFragmentById(R.id.detail_container) as StellplatzDetailFragment
        assertTrue(detail.view!!.findViewById<TextView>(R.id.info_platz).text.startsWith("Waldruhe"))
        // On the large layout, the detail appears in the container beside the list and no activity
        // is launched.
        assertNull(shadowOf(start).nextStartedActivity)
    }
}
