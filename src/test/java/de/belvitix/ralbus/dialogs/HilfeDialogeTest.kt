/*
 * Opens several screens, clicks one help or legend item in each menu, and checks that the matching
 * dialog fragment shows the expected string resource and number of icon rows. The dialog helper
 * builds the activity with optional extras, clicks the item and drains the main looper. It then
 * reads the hilfe_text view and counts the children of hilfe_symbole. Some dialog classes are
 * reached from more than one screen, so each pairing is checked where it appears.
 */
package de.belvitix.ralbus.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import android.widget.TextView
import de.belvitix.ralbus.R
import de.belvitix.ralbus.StartActivity
import de.belvitix.ralbus.favoriten.FavoritenActivity
import de.belvitix.ralbus.google_maps.GoogleTabInMap
import de.belvitix.ralbus.suche.LiveSucheActivity
import de.belvitix.ralbus.umgebungssuche.GpsUmkreisListeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each menu item opens its help or legend dialog with its text and its icons. */
@RunWith(RobolectricTestRunner::class)
class HilfeDialogeTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Opens [cls] with [extras], clicks [menu] and returns the text and icon rows of the new dialog. */
    private fun dialog(cls: Class<out AppCompatActivity>, menu: Int, typ: Class<out DialogFragment>,
                       extras: Intent.() -> Unit = {}): Pair<String, Int> {
        // extras runs on the new Intent, so callers add only the values a screen needs; the
        // default adds none.
        val activity = Robolectric.buildActivity(cls, Intent(app, cls).apply(extras)).setup().get()
        shadowOf(activity as Activity).clickMenuItem(menu)
        // Pending main-looper work from the click runs before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle()
        // last picks the most recently added fragment of the type, and view!! fails the test if
        // the dialog has no view.
        val view = activity.supportFragmentManager.fragments.last { typ.isInstance(it) }.view!!
        return view.findViewById<TextView>(R.id.hilfe_text).text.toString() to
                view.findViewById<LinearLayout>(R.id.hilfe_symbole).childCount
    }

    private fun text(id: Int) = app.getString(id)

    @Test
    fun menuesZeigenIhreDialoge() {
        // Text and icon-row count are compared together. The legends list 10, 7 or 8 rows, and the
        // text-only help dialogs have 0.
        assertEquals(text(R.string.hilfe_detail_text) to 10,
            dialog(StartActivity::class.java, R.id.action_pictogramme, DetailDialog::class.java))
        assertEquals(text(R.string.hilfe_symbole_text) to 7,
            dialog(StartActivity::class.java, R.id.action_symbole, DetailIconDialog::class.java))
        assertEquals(text(R.string.hilfe_suche_text) to 0,
            dialog(LiveSucheActivity::class.java, R.id.suche_info, SucheDialog::class.java))
        assertEquals(text(R.string.hilfe_detail_text) to 10,
            dialog(LiveSucheActivity::class.java, R.id.action_pictogramme, DetailDialog::class.java))
        assertEquals(text(R.string.hilfe_favoriten_text) to 0,
            dialog(FavoritenActivity::class.java, R.id.action_hilfe_detaillist, FavoritenDialog::class.java))
        assertEquals(text(R.string.hilfe_symbole_text) to 7,
            dialog(FavoritenActivity::class.java, R.id.action_pictogramme_detaillist, DetailIconDialog::class.java))
        assertEquals(text(R.string.hilfe_umgebung_karte_text) to 0,
            dialog(GpsUmkreisListeActivity::class.java, R.id.action_hilfe_detaillist, UmgebungKarteDialog::class.java) {
                putExtra("lat", 51.3); putExtra("lon", 9.5); putExtra("wert", 0.2); putExtra("platz", "Umgebung")
            })
        assertEquals(text(R.string.hilfe_karte_symbole_text) to 8,
            dialog(GoogleTabInMap::class.java, R.id.action_pictogramme, MapsIconDialog::class.java))
    }
}
