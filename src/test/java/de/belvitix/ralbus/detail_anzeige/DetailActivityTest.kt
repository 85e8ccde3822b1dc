/*
 * Opens DetailActivity for a place from the all-places database and for a favourite, and checks
 * the header, address, amenity icons, info lines and every bottom button. The intent extras plznr
 * and dbart choose the place and the database: spf for all places, fav for favourites. The first
 * place is shown again through StellplatzDetailFragment.newInstance in a plain host activity, and
 * the picture dialog is polled until its image has loaded. The second place has empty fields,
 * which must turn into fallback texts.
 */
package de.belvitix.ralbus.detail_anzeige

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.database.DataBaseFavorit
import de.belvitix.ralbus.dialogs.BildDialog
import de.belvitix.ralbus.feedback.SendKorrekturActivity
import de.belvitix.ralbus.funktionen.Stellplatz
import de.belvitix.ralbus.server.DatenServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The detail of a pitch from all places and of a favourite, and its buttons. */
@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The number travels as a String extra.
     */
    private fun oeffne(nr: Int, dbart: String) = Robolectric.buildActivity(DetailActivity::class.java,
        Intent(app, DetailActivity::class.java).putExtra("plznr", "$nr").putExtra("dbart", dbart)).setup().get()

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun detailAlleUndFavorit() {
        DatenServer.start()
        // The argument list is positional. The icons, price, place count, all-year flag, stars,
        // picture name and phone asserted below all come from it.
        DataBaseAlle(app).addStellplatz(Stellplatz(1001, 51.3127, 9.4797, "Stellplatz an der Fulda", "S", "D",
            "Am Fuldaufer 3", "34117", "Kassel", "1", "1", "0", "1", "0", "1", "1", "0", "1", "0", "1", "8", "4",
            "12", "30", "1", "img_1001.png", "0", "0", "1", "-", "0561 123456"))
        val detail = oeffne(1001, "spf")
        val v = detail.window.decorView
        assertEquals("SP-Stellplatz\n(Nr.1001)", text(v, R.id.ueberschrift))
        assertEquals("Stellplatz an der Fulda\nAm Fuldaufer 3\n34117 Kassel", text(v, R.id.info_platz))
        val sichtbar = listOf(R.id.image_wasser, R.id.image_ve, R.id.image_strom, R.id.image_dickschiff, R.id.image_internet)
            .map { v.findViewById<View>(it).visibility == View.VISIBLE }
        // Only the power icon is hidden for this place; the list follows the order of the ids
        // above.
        assertEquals(listOf(true, true, false, true, true), sichtbar)
        assertEquals(listOf("Vergleichspreis: 8€ (Womo + 2 Erw./Nacht)", "Stellplätze : 30", "Ganzjährig : Ja",
            "Sterne : 4 aus 12 Bewertungen"),
            listOf(R.id.preisinfo, R.id.tv_anzahl_plaetze, R.id.tv_ganzjaehrig, R.id.tv_bewertung).map { text(v, it) })

        val fav = v.findViewById<View>(R.id.btm_fav)
        fav.performClick()
        // After one click, the place is in the favourites and the button is disabled.
        assertFalse(fav.isEnabled)
        assertEquals("Stellplatz an der Fulda", DataBaseFavorit(app).getStellplatz(1001).name)

        v.findViewById<View>(R.id.btm_telefon).performClick()
        val anruf = shadowOf(detail).nextStartedActivity
        // The phone number goes into a tel: URI unchanged, space included, and ACTION_DIAL opens
        // the dialer rather than placing the call.
        assertEquals(Intent.ACTION_DIAL to "tel:0561 123456", anruf.action to anruf.data.toString())

        v.findViewById<View>(R.id.btm_test).performClick()
        val koord = ShadowDialog.getLatestDialog()
        assertEquals("51.3127", (koord.findViewById<TextView>(R.id.dia_koorlat)).text.toString())
        assertEquals("9.4797", (koord.findViewById<TextView>(R.id.dia_koorlon)).text.toString())
        // Decimal to degrees, minutes and seconds: 0.3127° × 60 = 18.762′ and 0.762′ × 60 =
        // 45.72″. For longitude, 0.4797° × 60 = 28.782′ and 0.782′ × 60 = 46.92″, with O for east.
        assertEquals("51° 18' 45.72\" N", (koord.findViewById<TextView>(R.id.dia_wgskoorlat)).text.toString())
        assertEquals("9° 28' 46.92\" O", (koord.findViewById<TextView>(R.id.dia_wgskoorlon)).text.toString())

        v.findViewById<View>(R.id.btm_korrekt).performClick()
        val korrektur = shadowOf(detail).nextStartedActivity
        assertEquals(SendKorrekturActivity::class.java.name, korrektur.component!!.className)
        // The correction screen receives the place number as a String extra.
        assertEquals("1001", korrektur.getStringExtra("nummer"))

        // The fragment made by newInstance shows the same place
        val wirt = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its view exists for the check that
        // follows.
        wirt.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, StellplatzDetailFragment.newInstance("1001")).commitNow()
        assertEquals("SP-Stellplatz\n(Nr.1001)", text(wirt.window.decorView, R.id.ueberschrift))

        // The picture dialog loads img_1001.png from the picture server's stand-in
        v.findViewById<View>(R.id.imageView1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val bild = detail.supportFragmentManager.fragments.filterIsInstance<BildDialog>().single()
            .view!!.findViewById<ImageView>(R.id.iv_bild)
        // The image arrives asynchronously. The loop sleeps 10 ms and drains the looper until a
        // bitmap is set, for at most 300 rounds (about 3 s), after which the assertion fails.
        repeat(300) {
            if (bild.drawable !is BitmapDrawable) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        }
        assertTrue(bild.drawable is BitmapDrawable)

        // A favourite of type C without phone, places, all-year flag and stars
        DataBaseFavorit(app).addStellplatz(Stellplatz(2002, 50.0, 8.0, "Camping am Wald", "C", "D", "Waldweg 1",
            "65183", "Wiesbaden", "0", "0", "1", "0", "0", "1", "0", "0", "0", "0", "0", "20", "", "", "", "0", "",
            "0", "0", "0", "-", ""))
        val favorit = oeffne(2002, "fav").window.decorView
        // Type C gives the CP-Platz header, where type S gave SP-Stellplatz.
        assertEquals("CP-Platz\n(Nr.2002)", text(favorit, R.id.ueberschrift))
        assertEquals(View.VISIBLE, favorit.findViewById<View>(R.id.image_strom).visibility)
        assertEquals(View.GONE, favorit.findViewById<View>(R.id.image_wasser).visibility)
        // With the later fields empty or 0, the place count and stars fall back to fixed texts and
        // the all-year line reads Nein.
        assertEquals(listOf("Vergleichspreis: 20€ (Womo + 2 Erw./Nacht)", "Anzahl Plätze nicht bekannt",
            "Ganzjährig : Nein", "Bewertung : nf"),
            listOf(R.id.preisinfo, R.id.tv_anzahl_plaetze, R.id.tv_ganzjaehrig, R.id.tv_bewertung).map { text(favorit, it) })
        // Opened from the favourites, the place already is one, so the button starts disabled.
        assertFalse(favorit.findViewById<View>(R.id.btm_fav).isEnabled)
        favorit.findViewById<View>(R.id.btm_telefon).performClick()
        // With an empty phone field, a toast is shown instead of a dial intent.
        assertEquals("Keine Telefonnummer hinterlegt", ShadowToast.getTextOfLatestToast())
    }
}
