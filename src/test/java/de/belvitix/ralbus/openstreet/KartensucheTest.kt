/*
 * Robolectric tests of searching by tapping a map: a tap on the OSM map (OsmTapInMap) or a click
 * on the Google map (GoogleTabInMap) shows markers for the stored places near that point, and a
 * tap on a marker opens an OsmDetailDialog whose arguments carry the place number as "plznr".
 * Before each test, three places are stored: places 1 and 2 lie close to the point tapped, and
 * place 3 lies about 1.5 degrees further north, so it never gets a marker. On the OSM screen, the
 * my-location button centres the map on a simulated fix and shows a dialog when GPS is off. tippe
 * sends a real down/up pair and moves the looper clock on, so the map's gesture handling reports a
 * single tap.
 */
package de.belvitix.ralbus.openstreet

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import de.belvitix.ralbus.R
import de.belvitix.ralbus.dialogs.OsmDetailDialog
import de.belvitix.ralbus.google_maps.GoogleTabInMap
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.fix
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.googleKarte
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.inAlle
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.platz
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.standort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class KartensucheTest {

    @Before
    fun plaetze() = inAlle(platz(1, 51.40, 10.0), platz(2, 51.5, 10.1), platz(3, 53.0, 10.0))

    @Test
    fun tippAufOsmKarteUndEigenerStandort() {
        // Permissions are granted before the activity is built, and the returned shadow later
        // feeds fixes and switches providers.
        val standort = standort()
        val tap = Robolectric.buildActivity(OsmTapInMap::class.java).setup().get()
        val karte = tap.map
        // The map starts centred on 51.45, 10.04
        tippe(karte, karte.width / 2f, karte.height / 2f)
        val marker = karte.overlays.filterIsInstance<Marker>()
        // Only places 1 and 2 appear; place 3 stays out.
        assertEquals(setOf("Platz 1", "Platz 2"), marker.map { it.title }.toSet())

        // The map is drawn once onto an off-screen bitmap before its projection is asked for the
        // marker's pixel position.
        karte.draw(Canvas(Bitmap.createBitmap(karte.width, karte.height, Bitmap.Config.ARGB_8888)))
        val punkt = karte.projection.toPixels(marker[0].position, null)
        // The tap goes 3 pixels above the marker's position, so it lands on the marker rather than
        // on open map.
        tippe(karte, punkt.x.toFloat(), punkt.y - 3f)
        val dialog = tap.supportFragmentManager.findFragmentByTag("fragment_edit_name") as OsmDetailDialog
        // The marker order is not fixed, so the expected number follows the first marker's title.
        assertEquals(if (marker[0].title == "Platz 1") 1 else 2, dialog.arguments!!.getInt("plznr"))
        // The tap on the marker is not a new search: the markers stay
        assertEquals(marker, karte.overlays.filterIsInstance<Marker>())

        tap.findViewById<ImageButton>(R.id.btn_mylocation).performClick()
        standort.simulateLocation(fix(48.0, 11.0))
        // idleFor moves the main looper clock on by 3 seconds and runs what is due in that time,
        // including the recentring on the fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(48.0, karte.mapCenter.latitude, 0.01)
        assertEquals(11.0, karte.mapCenter.longitude, 0.01)

        // With GPS switched off, the same button shows a message dialog instead of waiting for a
        // fix.
        standort.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        tap.findViewById<ImageButton>(R.id.btn_mylocation).performClick()
        assertEquals("GPS ist nicht aktiv!",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun zweiterTippOhneStandortZeigtNurSeineMarker() {
        val karte = Robolectric.buildActivity(OsmTapInMap::class.java).setup().get().map
        tippe(karte, karte.width / 2f, karte.height / 2f)
        val erste = karte.overlays.filterIsInstance<Marker>()
        // The second tap finds the same two places: their new markers replace the old ones
        tippe(karte, 1f, 1f)
        val zweite = karte.overlays.filterIsInstance<Marker>()
        assertEquals(2, zweite.size)
        // No old marker object remains, and there are 2 markers rather than 4, so the old ones
        // were removed.
        assertTrue(zweite.none { it in erste })
    }

    @Test
    fun klickAufGoogleKarte() {
        val tab = Robolectric.buildActivity(GoogleTabInMap::class.java).setup().get()
        val karte = googleKarte(tab)
        // The click goes straight to the listener the screen registered, at the same point the OSM
        // test taps.
        karte.onMapClickListener.onMapClick(LatLng(51.45, 10.04))
        assertEquals(setOf(51.40, 51.5), karte.markers.map { it.position.latitude }.toSet())

        // An exact comparison works here because the marker keeps the stored latitude 51.5.
        val marker = karte.markers.first { it.position.latitude == 51.5 }
        karte.onMarkerClickListener.onMarkerClick(marker)
        // Running the looper lets the dialog fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = tab.supportFragmentManager.findFragmentByTag("fragment_edit_name") as OsmDetailDialog
        assertEquals(2, dialog.arguments!!.getInt("plznr"))

        // Approximate location alone is a grant too: the map is built again, not closed
        tab.onRequestPermissionsResult(GoogleTabInMap.REQUEST_LOCATION, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        assertFalse(tab.isFinishing)
    }

    /** A real tap: down and up, then the wait that tells a single tap from a double tap. */
    private fun tippe(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up event comes 50 ms after the down event, well within a tap, so it is not taken for
        // a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
