package de.belvitix.ralbus.suche

import android.view.View
import android.widget.EditText
import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.database.DataBaseFavorit
import de.belvitix.ralbus.funktionen.Stellplatz
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.warteBis
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.zeilen
import org.robolectric.RuntimeEnvironment

/** Places for the search and favourite tests, and a search through the real search form. */
object SuchDaten {

    fun platz(nr: Int, name: String, ort: String, plz: String, preis: String = "10", wasser: String = "1") =
        Stellplatz(nr, 51.0, 9.0, name, "S", "D", "Weg 1", plz, ort, wasser, "1", "1", "0", "0", "1", "1",
            "0", "0", "0", "1", preis, "3", "5", "20", "1", "", "0", "0", "0", "-", "")

    val hafen = platz(7, "Am Hafen", "Kiel", "24103")
    val blick = platz(8, "Hafenblick", "Emden", "26721", preis = "4", wasser = "0")
    val wald = platz(9, "Waldruhe", "Kiel", "24105", preis = "5")

    /** The search runs only with more than 500 places loaded: 505 fillers and the three above. */
    fun laden() {
        val db = DataBaseAlle(RuntimeEnvironment.getApplication())
        (1..505).forEach { db.addStellplatz(platz(1000 + it, "Füllplatz", "Irgendwo", "99999")) }
        listOf(hafen, blick, wald).forEach { db.addStellplatz(it) }
    }

    fun favoriten(vararg plaetze: Stellplatz) =
        plaetze.forEach { DataBaseFavorit(RuntimeEnvironment.getApplication()).addStellplatz(it) }

    /** Types [begriff] into the form, taps search and returns the names on the result list. */
    fun suche(seite: View, begriff: String): List<String> {
        seite.findViewById<EditText>(R.id.et_auswahl).setText(begriff)
        seite.findViewById<View>(R.id.btn_suche).performClick()
        val spinner = seite.findViewById<View>(R.id.loading_spinner)
        warteBis { spinner.visibility == View.GONE }
        return zeilen(seite.findViewById(R.id.rv_suche_sp_liste)).map { it[0] }.sorted()
    }
}
