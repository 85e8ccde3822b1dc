/*
 * Robolectric tests that run the app's data update end to end against the local DatenServer. The
 * start screen reports its place count, the password dialog opens UpdateActivity with the
 * "default" data, and the activity's log and the database then show what was imported. The first
 * test follows an empty install through one update and a second start, reading the database
 * service's reply through dienstLaeuft. The second test damages the served default.csv in three
 * ways. It checks that failed imports keep the stored places and that a single bad row is only
 * skipped. Both tests use warteBis to wait until UpdateActivity's log or buttons change.
 */
package de.belvitix.ralbus.update

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import de.belvitix.ralbus.R
import de.belvitix.ralbus.StartActivity
import de.belvitix.ralbus.dienstMeldet
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.dialogs.PasswortDialog
import de.belvitix.ralbus.server.DatenServer
import de.belvitix.ralbus.services.DatenbankService
import de.belvitix.ralbus.suche.SuchDaten
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.inAlle
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.warteBis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The first start finds no places, loads the demo data and then reports them. */
@RunWith(RobolectricTestRunner::class)
class DatenbankUpdateTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every update downloads through DatenServer. Its start() sets things up once per JVM, so
     * calling it before each test only returns the port already in use.
     */
    @Before
    fun server() {
        DatenServer.start()
    }

    @Test
    fun ersterStartLaedtTestdatenUndMeldetSie() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup()
        // On an empty database the service answers UPDATE, and the count line shows 0 places.
        val status = dienstLaeuft(start.get())
        assertEquals("UPDATE", status.getStringExtra(DatenbankService.EXTRA_KEY_OUT))
        assertEquals("Deine Datenbank enthällt : 0 Stellplätze",
            start.get().findViewById<TextView>(R.id.platzanzahl).text.toString())

        // single() fails the test unless exactly one PasswortDialog is attached to the start
        // screen.
        val dialog = start.get().supportFragmentManager.fragments.filterIsInstance<PasswortDialog>().single()
        dialog.view!!.findViewById<Button>(R.id.btn_pw_update).performClick()
        // Robolectric records the started intent instead of launching it, so UpdateActivity is
        // built from that intent by hand on the next lines.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(UpdateActivity::class.java.name, intent.component!!.className)
        assertEquals("default", intent.getStringExtra("daten"))

        val update = Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
        update.findViewById<Button>(R.id.btn_updateGo).performClick()
        // The log and the database are read only after the finish button becomes visible, which
        // marks the end of the import.
        warteBis { update.findViewById<View>(R.id.btn_fertig).visibility == View.VISIBLE }
        assertTrue(update.findViewById<TextView>(R.id.LogView).text.contains("Die neue Datenbank enthält : 8 Plätze"))
        // The row of 31 fields has no phone
        assertEquals("", DataBaseAlle(app).getStellplatz(1004).kontakt_telefon)
        start.destroy()

        val neu = Robolectric.buildActivity(StartActivity::class.java).setup()
        val zweiter = dienstLaeuft(neu.get())
        // With 8 places stored, the service now answers DEFAULT with size 8 instead of UPDATE.
        assertEquals("DEFAULT", zweiter.getStringExtra(DatenbankService.EXTRA_KEY_OUT))
        assertEquals("8", zweiter.getStringExtra(DatenbankService.EXTRA_KEY_SIZE))
        assertEquals("Deine Datenbank enthällt : 8 Stellplätze",
            neu.get().findViewById<TextView>(R.id.platzanzahl).text.toString())
        assertEquals("Testdatenbank", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fehlgeschlagenesUpdateBehaeltDiePlaetze() {
        // Places 7 and 9 exist before any update, so each failed import must leave exactly these
        // two.
        inAlle(SuchDaten.hafen, SuchDaten.wald)
        // This is the file the local server sends for "default". The test rewrites it in place,
        // and the finally block puts the original text back.
        val datei = File(System.getProperty("basedir", "."), "stubs/server/files/data/rbapp/default.csv")
        val csv = datei.readText()
        // Opens a fresh UpdateActivity on the default data, starts the import and waits until the
        // log contains bisLog. Each step below then checks the database.
        fun update(bisLog: String) {
            val seite = Robolectric.buildActivity(UpdateActivity::class.java, Intent().putExtra("daten", "default")).setup().get()
            seite.findViewById<Button>(R.id.btn_updateGo).performClick()
            warteBis { seite.findViewById<TextView>(R.id.LogView).text.contains(bisLog) }
        }
        fun plaetze() = DataBaseAlle(app).allStellplaetze.map { it.nummer }.toSet()
        // An exception left to a background thread would end the app
        val abstuerze = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions from any thread go into this list instead of ending the JVM. The list must
        // stay empty, and the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> abstuerze.add(e) }
        try {
            // The server has no file: nothing is parsed, nothing deleted
            datei.delete()
            update("Download fehlgeschlagen!")
            assertEquals(setOf(7, 9), plaetze())
            // A cut-off file with two places is not imported
            datei.writeText(csv.lines().take(3).joinToString("\n"))
            update("Daten einlesen ist fehl geschlagen")
            assertEquals(setOf(7, 9), plaetze())
            // A row whose number is no number is left out, the others come in
            datei.writeText(csv.replace("\n1002;", "\nzwei;"))
            update("Die neue Datenbank enthält : 7 Plätze")
            // Places 7 and 9 are gone, so a successful import replaces the stored places rather
            // than adding to them.
            assertEquals((1001..1008).toSet() - 1002, plaetze())
            assertEquals(listOf<Throwable>(), abstuerze)
        } finally {
            datei.writeText(csv)
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    // Runs the service that the home tab started (dienstMeldet) and returns its broadcast
    private fun dienstLaeuft(seite: Activity): Intent {
        // Counting the earlier broadcasts makes the one the service sends inside dienstMeldet the
        // only new one. single() fails if it sent none or several.
        val gesendet = shadowOf(app).broadcastIntents.size
        dienstMeldet(seite)
        shadowOf(app).clearStartedServices()
        return shadowOf(app).broadcastIntents.drop(gesendet).single()
    }
}
