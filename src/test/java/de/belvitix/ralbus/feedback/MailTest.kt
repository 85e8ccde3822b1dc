/*
 * Robolectric tests that fill in the feedback form (MailSenden) and the correction screen
 * (SendKorrekturActivity) through their views, answer their confirmation dialog and read the sent
 * mail from mock-javamail's in-memory mailboxes. Before each test, vorbereiten empties every
 * mailbox and stores the username "womofan", which the form shows and both mails carry. Each test
 * runs the same path: eingabe fills fields, a click on send opens a dialog, antwort presses one of
 * its buttons, and mail polls with warteBis until the target address holds its message. The mail
 * leaves from background work, so outcomes such as toasts and closing are awaited rather than read
 * at once.
 */
package de.belvitix.ralbus.feedback

import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.detail_anzeige.DetailActivity
import de.belvitix.ralbus.idle
import de.belvitix.ralbus.server.DatenServer
import de.belvitix.ralbus.suche.SuchDaten
import de.belvitix.ralbus.umgebungssuche.UmgebungsTestDaten.warteBis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.jvnet.mock_javamail.Mailbox
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast

/** The feedback form and the correction screen, sent to mock-javamail's mailboxes. */
@RunWith(RobolectricTestRunner::class)
class MailTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun vorbereiten() {
        // Clearing is needed because mail() calls single(), and a message left over from an
        // earlier test would make that fail.
        Mailbox.clearAll()
        // commit() writes synchronously, so the username is stored before any activity is set up
        // and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "womofan").commit()
    }

    /**
     * findViewById must find an EditText under that id, or the call fails.
     */
    private fun View.eingabe(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Waits for the one mail to [an] and returns its subject and text. */
    private fun mail(an: String): Pair<String, String> {
        // The poll ends as soon as one message is there; single() then fails if more than one
        // arrived, so each test expects exactly one mail per address.
        warteBis { Mailbox.get(an).isNotEmpty() }
        val mail = Mailbox.get(an).single()
        // The cast assumes a plain-text body; turning CRLF into LF lets the expected texts use \n
        // alone.
        return mail.subject to (mail.content as String).replace("\r\n", "\n")
    }

    private fun antwort(knopf: Int) {
        // knopf is a DialogInterface button constant; the click goes to whichever AlertDialog was
        // shown last, so it must be called right after the click that opens the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(knopf).performClick()
        idle()
    }

    @Test
    fun feedbackMail() {
        // setup() takes the activity through create, start and resume, and the decor view holds
        // the whole form for lookups.
        val form = Robolectric.buildActivity(MailSenden::class.java).setup().get().window.decorView
        assertEquals("womofan", form.findViewById<TextView>(R.id.ed_personl_dststelle_mail).text.toString())
        // The trailing space is deliberate: the expected body has "Name : Erika Muster" without
        // it, so the form trims the name.
        form.eingabe(R.id.ed_personal_name_mail, "Erika Muster ")
        form.eingabe(R.id.ed_email_mail, "erika@example.org")
        form.eingabe(R.id.ed_personal_bemerkung_mail, "Mehr Plätze an der Küste!")
        form.findViewById<View>(R.id.btm_mail_senden).performClick()
        antwort(DialogInterface.BUTTON_POSITIVE)
        val (betreff, text) = mail("feedback@mailhost.example")
        assertEquals("Nachricht von User : womofan", betreff)
        assertEquals("Nachricht aus SPF, \n\nName : Erika Muster\nUsername : womofan\nEmail : erika@example.org" +
            "\n\nNachricht : \nMehr Plätze an der Küste!", text)
        // The success toast comes only after the send has finished, so it is awaited, not read at
        // once.
        warteBis { ShadowToast.showedToast("Mail erfolgreich gesendet!") }
    }

    @Test
    fun abgewieseneMailIstKeinErfolg() {
        // A mock-javamail mailbox marked as error refuses delivery, so the send to this address
        // fails.
        Mailbox.get("feedback@mailhost.example").isError = true
        val form = Robolectric.buildActivity(MailSenden::class.java).setup().get().window.decorView
        // The remark stays empty: only name and email are required, so the dialog still opens.
        form.eingabe(R.id.ed_personal_name_mail, "Erika")
        form.eingabe(R.id.ed_email_mail, "erika@example.org")
        form.findViewById<View>(R.id.btm_mail_senden).performClick()
        antwort(DialogInterface.BUTTON_POSITIVE)
        warteBis { ShadowToast.showedToast("Mail konnte nicht gesendet werden!") }
        assertFalse(ShadowToast.showedToast("Mail erfolgreich gesendet!"))
    }

    @Test
    fun pflichtfelderUndAbbrechenSendenNichts() {
        val screen = Robolectric.buildActivity(MailSenden::class.java).setup().get()
        val form = screen.window.decorView
        val senden = form.findViewById<View>(R.id.btm_mail_senden)
        // With everything empty, the name is checked first; the email check comes only once a name
        // is present.
        senden.performClick()
        assertEquals("Bitte deinen Namen eingeben!", ShadowToast.getTextOfLatestToast())
        form.eingabe(R.id.ed_personal_name_mail, "Erika")
        senden.performClick()
        assertEquals("Bitte deine eMailadresse eingeben!", ShadowToast.getTextOfLatestToast())
        // Neither missing field opens the confirmation dialog, so there is none to find yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        form.eingabe(R.id.ed_email_mail, "erika@example.org")
        senden.performClick()
        // The negative button closes the screen without sending, which the next two checks
        // confirm.
        antwort(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(screen.isFinishing)
        assertTrue(Mailbox.get("feedback@mailhost.example").isEmpty())
    }

    @Test
    fun korrekturAusDemDetail() {
        DatenServer.start()
        // The place "Am Hafen" has number 7, postcode 24103, place Kiel, price "10" and water "1".
        DataBaseAlle(app).addStellplatz(SuchDaten.hafen)
        val detail = Robolectric.buildActivity(DetailActivity::class.java, Intent(app, DetailActivity::class.java)
            .putExtra("plznr", "7").putExtra("dbart", "spf")).setup().get()
        detail.findViewById<View>(R.id.btm_korrekt).performClick()
        // The correction screen is built from the intent the detail screen started, so it gets
        // that intent's extras.
        val screen = Robolectric.buildActivity(SendKorrekturActivity::class.java,
            shadowOf(detail).nextStartedActivity).setup().get()
        val form = screen.window.decorView
        assertEquals("Nr.: 7 Am Hafen", form.findViewById<TextView>(R.id.ed_sfName).text.toString())
        val wasser = form.findViewById<CheckBox>(R.id.cb_wasser)
        // Checked because the stored place has water "1"; the click below unchecks it, which the
        // mail reports as "Wasser : Nein".
        assertTrue(wasser.isChecked)
        wasser.performClick()
        // 12 differs from the stored price 10, so the mail lists it as a price change.
        form.eingabe(R.id.ed_sfPreis, "12")
        // A slow connection: the mail leaves only when the test lets it
        val unterwegs = ArrayList<Runnable>()
        // From here on, AsyncTasks are queued in unterwegs instead of running.
        ShadowPausedAsyncTask.overrideExecutor { unterwegs.add(it) }
        form.findViewById<View>(R.id.btn_korrektur_senden).performClick()
        antwort(DialogInterface.BUTTON_POSITIVE)
        // The real 3.5 s sleep passes the 3 s delay, yet the screen must still be open because the
        // mail has not left.
        Thread.sleep(3500)
        idle()
        assertFalse(screen.isFinishing)
        // single() proves that the send queued exactly one task, which now runs on the test
        // thread.
        unterwegs.single().run()
        val (betreff, text) = mail("feedback@pitch-directory.example")
        assertEquals("Stellplatzänderung von User :womofan", betreff)
        // The address line joins postcode and place as "24103 Kiel".
        assertTrue(text.contains(">PlatzNr.: 7 Am Hafen</a>\nAdresse : 24103 Kiel\n"))
        assertTrue(text.contains("\nKoordinaten : Ok\n"))
        // Only the changed fields follow the fixed part
        assertTrue(text.endsWith("\">edit</a>\nPreisänderung : 12\nWasser : Nein"))
        // The screen closes itself once the mail is sent, 3 s after sending at the earliest (a
        // sleeping thread, not the looper)
        warteBis { screen.isFinishing }
    }
}
