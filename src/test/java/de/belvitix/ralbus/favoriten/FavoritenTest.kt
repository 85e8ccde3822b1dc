/*
 * Tests the favourites list in the favourite tab of StartActivity and in FavoritenActivity. In the
 * tab, a tap opens the detail, and the map button opens the Google or OSM nearby map depending on
 * the cb_online_karte preference. A long press opens LoeschneDialog, whose button removes both the
 * row and the database entry. Once both rows are gone, the map button only shows a toast. Rows are
 * read through zeilen, and started activities are popped one at a time, so each check sees only
 * what the last action launched.
 */
package de.belvitix.ralbus.favoriten

import android.arch.lifecycle.ViewModelProviders
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import de.belvitix.ralbus.R
import de.belvitix.ralbus.StartActivity
import de.belvitix.ralbus.detail_anzeige.DetailActivity
import de.belvitix.ralbus.database.DataBaseFavorit
import de.belvitix.ralbus.google_maps.GoogleUmgebungActivity
import de.belvitix.ralbus.idle
import de.belvitix.ralbus.openstreet.OsmUmgebungActivity
import de.belvitix.ralbus.suche.SuchDaten
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.zeilen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The favourites tab of the start screen and FavoritenActivity. */
@RunWith(RobolectricTestRunner::class)
class FavoritenTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun listeDetailKarteUndLoeschen() {
        // Stores hafen and wald as favourites; they are listed in that order, with numbers 7 and
        // 9.
        SuchDaten.favoriten(SuchDaten.hafen, SuchDaten.wald)
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        start.findViewById<View>(R.id.navigation_favorite).performClick()
        idle()
        val liste = start.findViewById<RecyclerView>(R.id.recycler_view)
        fun namen() = zeilen(liste).map { it[0] }
        fun geoeffnet() = shadowOf(start).nextStartedActivity
        assertEquals(listOf("Am Hafen", "Waldruhe"), namen())

        liste.getChildAt(0).performClick()
        val detail = geoeffnet()
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        // Am Hafen is place 7, passed as a String extra.
        assertEquals("7", detail.getStringExtra("plznr"))

        val karte = start.findViewById<View>(R.id.umk_map)
        karte.performClick()
        val google = geoeffnet()
        // Without the online-map preference, the Google map opens and receives the source in the
        // art extra.
        assertEquals(GoogleUmgebungActivity::class.java.name to "favoriten",
            google.component!!.className to google.getStringExtra("art"))
        // commit writes synchronously, so the next click already sees the preference. The OSM
        // screen receives the source in db instead of art.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cb_online_karte", true).commit()
        karte.performClick()
        val osm = geoeffnet()
        assertEquals(OsmUmgebungActivity::class.java.name to "favoriten",
            osm.component!!.className to osm.getStringExtra("db"))

        fun loesche(zeile: Int) {
            // A long press by touch: it opens the delete dialog and no detail
            val t = SystemClock.uptimeMillis()
            val zeileView = liste.getChildAt(zeile)
            zeileView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            // Advancing the looper clock past the long-press timeout, with a 200 ms margin, fires
            // the long click while the finger is still down.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200L))
            zeileView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
            idle()
            // The long press must not also count as a tap.
            assertNull(geoeffnet())
            start.supportFragmentManager.fragments.filterIsInstance<LoeschneDialog>().single()
                .view!!.findViewById<View>(R.id.btnLoeschen).performClick()
            idle()
        }
        loesche(0)
        assertEquals(listOf("Waldruhe"), namen())
        // Only Waldruhe, number 9, is left in the database.
        assertEquals(listOf(9), DataBaseFavorit(app).allStellplaetze.map { it.nummer })
        loesche(0)
        assertEquals(listOf<String>(), namen())
        karte.performClick()
        assertEquals("Leider keine Favoriten gefunden", ShadowToast.getTextOfLatestToast())
        // With no favourites, the map click shows a toast and starts nothing.
        assertNull(geoeffnet())

        // Away from the tab, a change of the favourites no longer reaches its list
        start.findViewById<View>(R.id.navigation_home).performClick()
        idle()
        // Deletes 9 again after the tab was left. No assertion follows, so the test passes as long
        // as this call and the idle run without throwing.
        ViewModelProviders.of(start).get(FavoritenViewModel::class.java).delFavorit(start, 9)
        idle()
    }

    @Test
    fun favoritenActivityZeigtListeUndKarte() {
        SuchDaten.favoriten(SuchDaten.blick)
        val screen = Robolectric.buildActivity(FavoritenActivity::class.java).setup().get()
        val liste = screen.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("Hafenblick"), zeilen(liste).map { it[0] })
        // Built in onCreate, on the update signal and in onResume, the list has one divider
        assertEquals(1, liste.itemDecorationCount)
        // Here the menu map item opens the OSM nearby screen, with the favourites source in db,
        // although cb_online_karte is not set in this test.
        shadowOf(screen).clickMenuItem(R.id.suche_karte)
        val karte = shadowOf(screen).nextStartedActivity
        assertEquals(OsmUmgebungActivity::class.java.name to "favoriten",
            karte.component!!.className to karte.getStringExtra("db"))
    }
}
