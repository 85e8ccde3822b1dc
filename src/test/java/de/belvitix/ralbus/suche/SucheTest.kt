/*
 * A Robolectric test drives LiveSucheActivity's search form on 508 loaded places. It checks the
 * snackbar for a term that is too short, case-insensitive name search, the water checkbox and
 * price switch as filters, the switch to place/postcode search, and number search. A tap on a
 * result opens DetailActivity with the number and "spf" as string extras. Each filter is clicked
 * on and then off again, because the form keeps its state between searches. meldung reads the
 * result count from the custom view of the latest toast.
 */
package de.belvitix.ralbus.suche

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import de.belvitix.ralbus.R
import de.belvitix.ralbus.detail_anzeige.DetailActivity
import de.belvitix.ralbus.idle
import de.belvitix.ralbus.suche.SuchDaten.suche
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The pitch search of LiveSucheActivity (the same SucheFragment as the start screen's tab). */
@RunWith(RobolectricTestRunner::class)
class SucheTest {

    /**
     * The toast carries its own layout, and the text is read from tv_message inside it; !! fails
     * if the latest toast has no view.
     */
    private fun meldung() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_message).text.toString()

    @Test
    fun sucheNachNameOrtNummerMitFilterUndPreis() {
        // Loads 505 fillers plus "Am Hafen" (price 10, water), "Hafenblick" (price 4, no water)
        // and "Waldruhe" (price 5), all three with Kiel or Emden postcodes.
        SuchDaten.laden()
        val screen = Robolectric.buildActivity(LiveSucheActivity::class.java).setup().get()
        assertEquals("Stellplatzsuche", screen.supportActionBar!!.title)
        val seite = screen.window.decorView
        fun klick(id: Int) = seite.findViewById<View>(id).performClick()

        seite.findViewById<EditText>(R.id.et_auswahl).setText("ha")
        klick(R.id.btn_suche)
        idle()
        // Two letters are too short: the search shows a snackbar instead of running, and the
        // spinner stays hidden.
        assertEquals("Suchbegriff zu kurz! ", seite.findViewById<TextView>(R.id.snackbar_text).text.toString())
        assertEquals(View.GONE, seite.findViewById<View>(R.id.loading_spinner).visibility)

        // Upper-case "HAFEN" still matches both names containing "hafen"; suche returns the names
        // sorted.
        assertEquals(listOf("Am Hafen", "Hafenblick"), suche(seite, "HAFEN"))
        assertEquals("2 Stellplätze gefunden!", meldung())
        klick(R.id.cb_wasser)
        // With the water filter on, Hafenblick (water "0") drops out.
        assertEquals(listOf("Am Hafen"), suche(seite, "hafen"))
        klick(R.id.cb_wasser)
        klick(R.id.sw_preis)
        // The price switch drops Am Hafen at 10 and keeps Hafenblick at 4.
        assertEquals(listOf("Hafenblick"), suche(seite, "hafen"))
        klick(R.id.sw_preis)
        assertEquals(listOf<String>(), suche(seite, "Zugspitze"))
        assertEquals("Keine Stellplätze gefunden!", meldung())

        klick(R.id.sw_orte)
        assertEquals("Ort/Plz", seite.findViewById<EditText>(R.id.et_auswahl).hint)
        assertEquals(listOf("Am Hafen", "Waldruhe"), suche(seite, "kiel"))
        // "267" is part of Emden's postcode 26721, so parts of postcodes match too.
        assertEquals(listOf("Hafenblick"), suche(seite, "267"))
        klick(R.id.sw_preis)
        // Among the Kiel places, the price switch again drops the one at 10 and keeps Waldruhe at
        // 5.
        assertEquals(listOf("Waldruhe"), suche(seite, "kiel"))
        klick(R.id.sw_preis)
        klick(R.id.sw_orte)

        // A number may be short
        klick(R.id.cb_nr)
        // Fillers numbered 1001 to 1505, such as 1009, are not found, so a number must match in
        // full.
        assertEquals(listOf("Waldruhe"), suche(seite, "9"))
        seite.findViewById<RecyclerView>(R.id.rv_suche_sp_liste).getChildAt(0).performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("9" to "spf", detail.getStringExtra("plznr") to detail.getStringExtra("dbart"))
    }
}
