/*
 * Collects name, username, email and a note in a form, asks for confirmation and passes them to
 * SendMail as one text message. onCreate loads the preferences and then calls initiale, which
 * binds the fields, fills and locks the username field and wires the button. The options menu item
 * opt_senden also leads to mailSenden, which checks the fields and opens the dialog. Choosing "Ja"
 * in the dialog calls sendEmail, which builds the subject and body.
 */
package de.belvitix.ralbus.feedback

import android.app.AlertDialog
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import de.belvitix.ralbus.R

class MailSenden : AppCompatActivity() {

    /**
     * Set in initiale, which onCreate calls, so mailSenden and sendEmail depend on onCreate having
     * run first.
     */
    internal lateinit var ename: EditText
    internal lateinit var einsatzstelle: EditText
    internal lateinit var eemail: EditText
    internal lateinit var ebemerkung: EditText

    internal lateinit var prefs: SharedPreferences
    internal var tvTelInfo: TextView? = null
    internal var actionBar: ActionBar? = null
    internal var username: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.support_mail)
        // Must come before initiale, which reads username from prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this@MailSenden)

        initiale()
    }

    private fun initiale() {

        // getString returns the default "" when the key is missing, so username is non-null after
        // this.
        username = prefs.getString("username", "")
        ename = findViewById<EditText>(R.id.ed_personal_name_mail)
        einsatzstelle = findViewById<EditText>(R.id.ed_personl_dststelle_mail)
        einsatzstelle.setText(username)
        // The field is locked to the stored value; if that value is empty, mailSenden always stops
        // at the username check.
        einsatzstelle.setEnabled(false)
        eemail = findViewById<EditText>(R.id.ed_email_mail)
        ebemerkung = findViewById<EditText>(R.id.ed_personal_bemerkung_mail)

        val bmail = findViewById<Button>(R.id.btm_mail_senden)
        bmail.setOnClickListener { mailSenden() }
    }

    fun mailSenden() {
        // The checks run in the order name, username, email, and the first empty field shows its
        // toast and returns; the note is not checked. Only length is tested, so " " passes here
        // and becomes "" after trimming in sendEmail.
        if (ename.getText().toString().length == 0 || ename.getText() == null) {
            Toast.makeText(this@MailSenden, "Bitte deinen Namen eingeben!", Toast.LENGTH_LONG).show()
            return
        }
        if (einsatzstelle.getText().toString().length == 0 || einsatzstelle.getText() == null) {
            Toast.makeText(this@MailSenden, "Bitte deinen Usernamen eingeben!", Toast.LENGTH_LONG).show()
            return
        }
        if (eemail.getText().toString().length == 0 || eemail.getText() == null) {
            Toast.makeText(this@MailSenden, "Bitte deine eMailadresse eingeben!", Toast.LENGTH_LONG).show()
            return
        } else {
            AlertDialog.Builder(this@MailSenden).run {
                setTitle("Daten Senden")
                setMessage("Soll nun deine Nachricht an das SPF-Team gesendet werden?")
                // Back or a tap outside closes the dialog without sending and leaves the activity
                // open, whereas "Abbrechen" finishes it.
                setCancelable(true)
                setPositiveButton("Ja") { _, _ -> sendEmail() }
                setNegativeButton("Abbrechen") { _, _ -> finish() }
                show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.mailmenue, menu)
        return true
    }

    /**
     * The result of super is ignored and true is returned for every item, so each selection counts
     * as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        when (item!!.itemId) {
            R.id.opt_senden -> mailSenden()
        }
        return true
    }

    private fun sendEmail() {
        // Empfänger und Betreff der Nachricht
        val EMAIL_TO = "feedback@mailhost.example"
        // username was set in initiale, so the !! holds once onCreate has run.
        val EMAIL_SUBJECT = "Nachricht von User : " + this.username!!

        val bMessage = StringBuilder()
        bMessage.append("Nachricht aus SPF, \n\n")
        bMessage.append("Name : ")
        // This trim drops leading and trailing characters up to and including space, control
        // characters among them; for example, "  x\n" becomes "x".
        bMessage.append(ename.getText().toString().trim({ it <= ' ' }))
        bMessage.append("\n")
        bMessage.append("Username : ")
        bMessage.append(einsatzstelle.getText().toString().trim({ it <= ' ' }))
        bMessage.append("\n")
        bMessage.append("Email : ")
        bMessage.append(eemail.getText().toString().trim({ it <= ' ' }))
        bMessage.append("\n\n")
        bMessage.append("Nachricht : \n")
        bMessage.append(ebemerkung.getText().toString().trim({ it <= ' ' }))

        val EMAIL_MESSAGE = bMessage.toString()

        // SendMail receives this activity, the recipient, the subject and the body, and this
        // method returns after execute without closing the activity.
        val emailTask = SendMail(this@MailSenden, EMAIL_TO, EMAIL_SUBJECT, EMAIL_MESSAGE)
        emailTask.execute()

    }

    /**
     * Only delegates to super and adds no handling of its own.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

}
