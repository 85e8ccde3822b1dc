/*
 * A Robolectric test walks three map screens that show a list's places. From the favourites list,
 * the map menu item opens an OSM map (OsmUmgebungActivity) with one marker per favourite, centred
 * between them, which asks for GPS updates only while it is resumed. The Google screen
 * (GoogleUmgebungActivity) with "art" "umgebung" shows the places in DataBaseUmgebung, with its
 * camera on their midpoint, and stays open after a permission result with one grant. With "art"
 * "umkreis" and place number 0, it shows no marker.
 */
package de.belvitix.ralbus.openstreet

import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseFavorit
import de.belvitix.ralbus.database.DataBaseUmgebung
import de.belvitix.ralbus.favoriten.FavoritenActivity
import de.belvitix.ralbus.google_maps.GoogleUmgebungActivity
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.googleKarte
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.platz
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.standort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ListenKartenTest {

    @Test
    fun favoritenAufOsmUndUmgebungAufGoogle() {
        val app = RuntimeEnvironment.getApplication()
        // The favourites lie at 50/8 and 52/10, so their midpoint is 51/9.
        DataBaseFavorit(app).apply { addStellplatz(platz(1, 50.0, 8.0)); addStellplatz(platz(2, 52.0, 10.0)) }
        val favoriten = Robolectric.buildActivity(FavoritenActivity::class.java).setup().get()
        shadowOf(favoriten).clickMenuItem(R.id.suche_karte)
        // Permissions are granted before the map is built, and the shadow lets the test check its
        // GPS requests.
        val standort = standort()
        val ablauf = Robolectric.buildActivity(OsmUmgebungActivity::class.java,
            shadowOf(favoriten).nextStartedActivity).setup()
        val osm = ablauf.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(2, osm.map.overlays.filterIsInstance<Marker>().size)
        // The expected centre is the midpoint: (50 + 52) / 2 = 51 and (8 + 10) / 2 = 9.
        assertEquals(51.0, osm.map.mapCenter.latitude, 0.01)
        assertEquals(9.0, osm.map.mapCenter.longitude, 0.01)
        // In the background the map asks for no location; back in front it does again
        ablauf.pause()
        assertTrue(standort.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
        ablauf.resume()
        assertFalse(standort.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())

        // These two places go into the nearby database, not the favourites, and are the only
        // places the Google screen shows.
        DataBaseUmgebung(app).apply { addStellplatz(platz(3, 50.0, 8.0)); addStellplatz(platz(4, 51.0, 9.0)) }
        val google = Robolectric.buildActivity(GoogleUmgebungActivity::class.java,
            Intent().putExtra("art", "umgebung")).setup().get()
        val karte = googleKarte(google)
        assertEquals(setOf(50.0, 51.0), karte.markers.map { it.position.latitude }.toSet())
        // Midpoint of 50/8 and 51/9, checked to 1e-9 because the camera is set to it exactly.
        assertEquals(50.5, karte.cameraPosition.target.latitude, 1e-9)
        assertEquals(8.5, karte.cameraPosition.target.longitude, 1e-9)
        // Request code 0 with blank permission names; one denied and one granted result is enough
        // to keep the screen open.
        google.onRequestPermissionsResult(0, arrayOf("", ""), intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        assertFalse(google.isFinishing)

        // Radius map around place number 0: no place, no marker
        val umkreis = Robolectric.buildActivity(GoogleUmgebungActivity::class.java,
            Intent().putExtra("art", "umkreis").putExtra("sp", 0)).setup().get()
        assertEquals(0, googleKarte(umkreis).markers.size)
    }
}
