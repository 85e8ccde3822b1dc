/*
 * Drives the settings round trip. The classic start screen opens SettingsActivity for a result,
 * and the test fills in its fields and buttons and checks what lands in the default shared
 * preferences. Result 99 is then fed back to both start screens. The same preferences carry the
 * chosen design into a newly built StartActivity, whose menu toggle then flips it.
 */
package de.belvitix.ralbus

import android.preference.PreferenceManager
import android.support.v7.app.AppCompatDelegate
import android.widget.EditText
import android.widget.TextView
import de.belvitix.ralbus.dialogs.PasswortDialog
import de.belvitix.ralbus.feedback.MailSenden
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The settings screen, its result 99, and the design at the next start. */
@RunWith(RobolectricTestRunner::class)
class EinstellungenTest {

    /**
     * Runs after every test, pass or fail. The night mode in AppCompatDelegate is process-wide
     * static state, so the dark mode chosen here would otherwise stay in effect for the next test
     * in the same process.
     */
    @After
    fun zurueck() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    @Test
    fun einstellungenDesignUndNachtschalter() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_settings)
        // nextStartedActivityForResult removes the recorded request. Its intent is reused below,
        // both to build SettingsActivity and to hand the result back.
        val auftrag = shadowOf(main).nextStartedActivityForResult
        assertEquals(100, auftrag.requestCode)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java, auftrag.intent).setup().get()
        settings.findViewById<EditText>(R.id.et_username).setText("Wanderer")
        settings.findViewById<EditText>(R.id.et_passwort).setText("geheim")
        settings.findViewById<TextView>(R.id.rb_dunkel).performClick()
        settings.findViewById<TextView>(R.id.cb_online_karte).performClick()
        // Checked right after typing and clicking, with no save step in between, so each field
        // must write its preference as soon as it changes. One click on the checkbox is expected
        // to store true.
        assertEquals(listOf("Wanderer", "geheim", "Dunkel", true), listOf(prefs.getString("username", null),
            prefs.getString("passwort", null), prefs.getString("design", null), prefs.getBoolean("cb_online_karte", false)))
        settings.findViewById<TextView>(R.id.btn_update).performClick()
        // Idling the main looper lets pending work posted by the click run before the fragment
        // list is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(settings.supportFragmentManager.fragments.any { it is PasswortDialog })
        settings.findViewById<TextView>(R.id.btn_feedback).performClick()
        assertEquals(MailSenden::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
        assertEquals(99, shadowOf(settings).resultCode)

        // Result 99: the start screen checks again and still says the user is not unlocked
        val status = main.findViewById<TextView>(R.id.user_startseite)
        // Cleared first, so the assertion can only pass if handling the result rewrites the
        // greeting.
        status.text = ""
        shadowOf(main).receiveResult(auftrag.intent, shadowOf(settings).resultCode, null)
        assertTrue(status.text.startsWith("Hallo lieber SPF-Mobil Nutzer"))

        // "Dunkel" is the night mode at the next start; the menu toggle stores Hell, then Dunkel
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Read from the design preference stored above while the new StartActivity starts, before
        // any menu click.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        shadowOf(start).clickMenuItem(R.id.action_settings)
        val startStatus = start.findViewById<TextView>(R.id.user_startseite)
        startStatus.text = ""
        // The request is popped only for its intent. The 99 is passed directly, the same code the
        // settings screen returned above.
        shadowOf(start).receiveResult(shadowOf(start).nextStartedActivityForResult.intent, 99, null)
        assertEquals(start.getString(R.string.user_hinweis_start), startStatus.text.toString())
        shadowOf(start).clickMenuItem(R.id.action_night)
        assertEquals("Hell", prefs.getString("design", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // A new instance is built after the toggle, so its menu starts from the stored Hell and
        // must write Dunkel.
        val neu = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        shadowOf(neu).clickMenuItem(R.id.action_night)
        assertEquals("Dunkel", prefs.getString("design", null))
    }
}
