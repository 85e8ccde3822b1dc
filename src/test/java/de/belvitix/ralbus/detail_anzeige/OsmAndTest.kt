/*
 * Checks the OsmAnd button on a place's detail. Without an app handling the osmand.api scheme, one
 * missing-app dialog appears and nothing is launched. Once such an activity is registered with the
 * package manager, the same click sends a map-marker request and then an info request, both as
 * activities for result.
 */
package de.belvitix.ralbus.detail_anzeige

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.Button
import de.belvitix.ralbus.R
import de.belvitix.ralbus.server.DatenServer
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.inAlle
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.platz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OsmAndTest {

    @Test
    fun osmAndKnopfOhneUndMitOsmAnd() {
        DatenServer.start()
        // inAlle stores place 1, whose name Platz 1 appears URL-encoded in the marker request.
        inAlle(platz(1, 51.0, 9.0))
        val detail = Robolectric.buildActivity(DetailActivity::class.java,
            Intent().putExtra("plznr", "1").putExtra("dbart", "spf")).setup().get()
        val knopf = detail.findViewById<Button>(R.id.btm_osmAnzeige)
        knopf.performClick()
        // Lets pending work from the click run before the fragments are counted.
        shadowOf(Looper.getMainLooper()).idle()
        // One press offers the install once
        assertEquals(1, detail.supportFragmentManager.fragments.count { it is StellplatzDetailFragment.OsmAndMissingDialogFragment })
        assertNull(shadowOf(detail).nextStartedActivityForResult)

        val osmand = ComponentName("net.osmand.plus", "net.osmand.plus.activities.MapActivity")
        // Registering an activity with a VIEW filter for the osmand.api scheme makes the request
        // resolvable, which changes what the second click does.
        shadowOf(detail.packageManager).apply {
            addActivityIfNotPresent(osmand)
            addIntentFilterForActivity(osmand, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("osmand.api") })
        }
        knopf.performClick()
        // The newest comes first: get_info follows the marker
        assertEquals("osmand.api://get_info", shadowOf(detail).nextStartedActivityForResult.intent.dataString)
        val marker = shadowOf(detail).nextStartedActivityForResult
        assertEquals(StellplatzDetailFragment.REQUEST_OSMAND_API, marker.requestCode)
        assertEquals(Intent.ACTION_VIEW, marker.intent.action)
        // lat and lon appear as 51.0 and 9.0, and the space in the name as %20.
        assertEquals("osmand.api://add_map_marker?lat=51.0&lon=9.0&name=Platz%201", marker.intent.dataString)
    }
}
