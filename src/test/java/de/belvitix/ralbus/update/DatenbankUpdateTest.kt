package de.belvitix.ralbus.update

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import de.belvitix.ralbus.R
import de.belvitix.ralbus.StartActivity
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.dialogs.PasswortDialog
import de.belvitix.ralbus.server.DatenServer
import de.belvitix.ralbus.services.DatenbankService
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

/** Jobs 3 and 4: the first start finds no places, loads the demo data and then reports them. */
@RunWith(RobolectricTestRunner::class)
class DatenbankUpdateTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        DatenServer.start()
    }

    @Test
    fun ersterStartLaedtTestdatenUndMeldetSie() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup()
        val status = dienstLaeuft()
        assertEquals("UPDATE", status.getStringExtra(DatenbankService.EXTRA_KEY_OUT))
        assertEquals("Deine Datenbank enthällt : 0 Stellplätze",
            start.get().findViewById<TextView>(R.id.platzanzahl).text.toString())

        val dialog = start.get().supportFragmentManager.fragments.filterIsInstance<PasswortDialog>().single()
        dialog.view!!.findViewById<Button>(R.id.btn_pw_update).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(UpdateActivity::class.java.name, intent.component!!.className)
        assertEquals("default", intent.getStringExtra("daten"))

        val update = Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
        update.findViewById<Button>(R.id.btn_updateGo).performClick()
        warte { update.findViewById<View>(R.id.btn_fertig).visibility == View.VISIBLE }
        assertTrue(update.findViewById<TextView>(R.id.LogView).text.contains("Die neue Datenbank enthält : 8 Plätze"))
        // The row of 31 fields has no phone
        assertEquals("", DataBaseAlle(app).getStellplatz(1004).kontakt_telefon)
        start.destroy()

        val neu = Robolectric.buildActivity(StartActivity::class.java).setup()
        val zweiter = dienstLaeuft()
        assertEquals("DEFAULT", zweiter.getStringExtra(DatenbankService.EXTRA_KEY_OUT))
        assertEquals("8", zweiter.getStringExtra(DatenbankService.EXTRA_KEY_SIZE))
        assertEquals("Deine Datenbank enthällt : 8 Stellplätze",
            neu.get().findViewById<TextView>(R.id.platzanzahl).text.toString())
        assertEquals("Testdatenbank", ShadowToast.getTextOfLatestToast())
    }

    // Runs the service that the home tab started and hands its broadcast to the tab's receiver
    private fun dienstLaeuft(): Intent {
        val gestartet = shadowOf(app).nextStartedService
        assertEquals(DatenbankService::class.java.name, gestartet.component!!.className)
        shadowOf(app).clearStartedServices()
        val gesendet = shadowOf(app).broadcastIntents.size
        val dienst = Robolectric.buildService(DatenbankService::class.java, gestartet).create().startCommand(0, 1).get()
        // It stops itself after its broadcast has been posted
        warte { shadowOf(dienst).isStoppedBySelf }
        return shadowOf(app).broadcastIntents.drop(gesendet).single()
    }

    // The service and the update's AsyncTasks run on real threads; their results come on the main looper
    private fun warte(bis: () -> Boolean) {
        val ende = System.currentTimeMillis() + 30000
        while (!bis()) {
            assertTrue("Zeit abgelaufen", System.currentTimeMillis() < ende)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
