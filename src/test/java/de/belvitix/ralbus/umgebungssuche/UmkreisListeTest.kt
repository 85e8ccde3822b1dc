/*
 * A Robolectric test goes from the detail screen of place 1 to the list of places around it
 * (GpsUmkreisListeActivity), which shows places 1 and 2 but not place 3, about one degree of
 * latitude away. The list's map button opens either the Google map or the OSM map, depending on
 * the preference "cb_online_karte", and both show markers for the same two places. The preference
 * is read when the button is clicked, so changing it between two clicks switches the map.
 */
package de.belvitix.ralbus.umgebungssuche

import android.content.Intent
import android.preference.PreferenceManager
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.widget.Button
import de.belvitix.ralbus.R
import de.belvitix.ralbus.detail_anzeige.DetailActivity
import de.belvitix.ralbus.google_maps.GoogleUmgebungActivity
import de.belvitix.ralbus.openstreet.OsmUmgebungActivity
import de.belvitix.ralbus.server.DatenServer
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.googleKarte
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.inAlle
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.platz
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.zeilen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UmkreisListeTest {

    @Test
    fun listeUmEinenPlatzUndIhreKarte() {
        DatenServer.start()
        // Place 2 is 0.1 degrees off in latitude and longitude, about 13 km away; place 3 is 1
        // degree north, about 111 km.
        inAlle(platz(1, 51.0, 9.0), platz(2, 51.1, 9.1), platz(3, 52.0, 9.0))
        // The detail screen takes the place number as the string "1" and "spf" as its database
        // kind.
        val detail = Robolectric.buildActivity(DetailActivity::class.java,
            Intent().putExtra("plznr", "1").putExtra("dbart", "spf")).setup().get()
        detail.findViewById<Button>(R.id.btm_umgebung).performClick()
        val umkreis = Robolectric.buildActivity(GpsUmkreisListeActivity::class.java,
            shadowOf(detail).nextStartedActivity).setup().get()
        // zeilen lays out the list and reads each row's title view.
        val titel = zeilen(umkreis.findViewById<RecyclerView>(R.id.recycler_view)).map { it[0] }
        assertEquals(setOf("Platz 1", "Platz 2"), titel.toSet())

        // "cb_online_karte" off: the Google map of the places around pitch 1
        umkreis.findViewById<FloatingActionButton>(R.id.umk_map).performClick()
        val google = Robolectric.buildActivity(GoogleUmgebungActivity::class.java,
            shadowOf(umkreis).nextStartedActivity).setup().get()
        assertEquals(setOf(51.0, 51.1), googleKarte(google).markers.map { it.position.latitude }.toSet())

        // on: OpenStreetMap
        PreferenceManager.getDefaultSharedPreferences(umkreis).edit().putBoolean("cb_online_karte", true).commit()
        umkreis.findViewById<FloatingActionButton>(R.id.umk_map).performClick()
        val osm = Robolectric.buildActivity(OsmUmgebungActivity::class.java,
            shadowOf(umkreis).nextStartedActivity).setup().get()
        // The OSM markers carry the same two latitudes as the Google ones.
        assertEquals(setOf(51.0, 51.1), osm.map.overlays.filterIsInstance<Marker>().map { it.position.latitude }.toSet())
    }
}
