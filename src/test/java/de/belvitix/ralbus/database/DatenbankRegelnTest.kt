/*
 * Checks rules of the place databases. DataBaseAlle's nearby list picks places inside a box around
 * a point and stores each place's distance in metres in empfehlung. DataBaseUmgebung keeps the
 * club-benefit text. UpdateActivity's header tells an update that never ran from one that left
 * fewer places than recorded.
 */
package de.belvitix.ralbus.database

import android.content.Intent
import android.widget.TextView
import de.belvitix.ralbus.R
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.funktionen.Stellplatz
import de.belvitix.ralbus.update.UpdateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatenbankRegelnTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a place with only its number, position and club-benefit text set.
     */
    private fun platz(nummer: Int, lat: Double, lon: Double) =
        Stellplatz().apply { this.nummer = nummer; latitude = lat; longitude = lon; clubvorteil_detail = "Rabatt" }

    @Test
    fun umgebungslisteNimmtDasQuadratUndMisstInMetern() {
        val db = DataBaseAlle(app)
        listOf(platz(1, 51.0, 9.1), platz(2, 51.29, 9.0), platz(3, 51.31, 9.0), platz(4, 51.0, 8.69))
            .forEach { db.addStellplatz(it) }

        // With 0.3 as the bound, place 2 at 0.29° north is kept, while place 3 at 0.31° north and
        // place 4 at 0.31° west fall outside. The bound therefore applies to latitude and
        // longitude separately.
        val liste = db.getUmgebungsList(51.0, 9.0, 0.3).associateBy { it.nummer }
        assertEquals(setOf(1, 2), liste.keys)
        // 0.1° of longitude at 51° N is about 111.3 km × cos 51° × 0.1 ≈ 7.0 km, and 0.29° of
        // latitude is about 32.2 km. Both are checked to within 60 m.
        assertEquals(7020.0, liste.getValue(1).empfehlung.toDouble(), 60.0)
        assertEquals(32260.0, liste.getValue(2).empfehlung.toDouble(), 60.0)
        // A number that was never added gives null rather than an exception.
        assertNull(db.getStellplatz(5))
    }

    @Test
    fun umgebungsDatenbankSpeichertDenClubvorteilText() {
        val db = DataBaseUmgebung(app)
        db.addStellplatz(platz(1, 51.0, 9.0).apply { clubvorteil = "1" })
        assertEquals("Rabatt", db.allStellplaetze.single().clubvorteil_detail)
    }

    @Test
    fun updateSagtNieGelaufenOderAbgebrochen() {
        // Each kopf() call builds a new UpdateActivity, so the header is recomputed from the
        // current preference and database.
        val intent = Intent(app, UpdateActivity::class.java).putExtra("daten", "default")
        fun kopf() = Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
            .findViewById<TextView>(R.id.header_update).text.toString()

        assertTrue(kopf().startsWith("Das Update wurde bisher noch nie ausgeführt."))
        // The stored text names 7 places while the database then holds one, and the expected
        // header reports that 1.
        SpfUtil(app).SavePrefString("updatetime", "01.05.2024 mit 7 Stellplätzen")
        DataBaseAlle(app).addStellplatz(platz(1, 51.0, 9.0))
        assertTrue(kopf().startsWith("Das letzte Update wurde wahrscheinlich abgebrochen, es befinden sich nur : 1 Stellplätze"))
    }
}
