package de.belvitix.ralbus.umgebungssuche

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.funktionen.Stellplatz
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLocationManager

/** Places, a location and waiting, shared by the nearby and map tests. */
object UmgebungsTestDaten {

    /** A pitch of type S at 8 euros, all amenities "1" except strom when given. */
    fun platz(nr: Int, lat: Double, lon: Double, strom: String = "1") = Stellplatz(nr, lat, lon,
        "Platz $nr", "S", "D", "Weg $nr", "34117", "Kassel", "1", "1", strom, "0", "0", "1", "1",
        "0", "1", "0", "1", "8", "4", "12", "30", "1", "", "0", "0", "0", "-", "0561 1")

    fun inAlle(vararg plaetze: Stellplatz) {
        val db = DataBaseAlle(RuntimeEnvironment.getApplication())
        plaetze.forEach { db.addStellplatz(it) }
    }

    /** Grants the location permissions and returns the shadow of Android's LocationManager. */
    fun standort(): ShadowLocationManager {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        return shadowOf(app.getSystemService(LocationManager::class.java))
    }

    fun fix(lat: Double, lon: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; time = System.currentTimeMillis()
    }

    /** The rows a list shows, each as the texts of its views with [ids], after a layout pass. */
    fun zeilen(liste: RecyclerView, vararg ids: Int = intArrayOf(R.id.title)): List<List<String>> {
        val genau = View.MeasureSpec.EXACTLY
        liste.measure(View.MeasureSpec.makeMeasureSpec(480, genau), View.MeasureSpec.makeMeasureSpec(3000, genau))
        liste.layout(0, 0, 480, 3000)
        return (0 until liste.childCount).map { i ->
            ids.map { liste.getChildAt(i).findViewById<TextView>(it).text.toString() }
        }
    }

    /** The map of a Google map screen (the stand-in hands out its one map). */
    fun googleKarte(screen: FragmentActivity): GoogleMap {
        var karte: GoogleMap? = null
        (screen.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { karte = it }
        shadowOf(Looper.getMainLooper()).idle()
        return karte!!
    }

    /** Runs the main looper until [fertig] holds; the app's doAsync work runs on other threads. */
    fun warteBis(fertig: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (fertig()) return
            Thread.sleep(10)
        }
        fail("Zeit abgelaufen")
    }
}
