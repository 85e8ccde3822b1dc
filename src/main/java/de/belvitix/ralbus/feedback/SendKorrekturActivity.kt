/*
 * Shows one Stellplatz record, loaded by its number from DataBaseAlle, as a form: name,
 * coordinates and address are read-only, while price, a free description and the facility
 * checkboxes can be edited. onCreate reads the number and the stored username, and startAnzeige
 * fills the views and keeps the loaded record. After the user confirms, senden builds a correction
 * mail that lists only the fields differing from that record and hands it to a SendMail task.
 * Facility flags are the strings "1" and "0" in both the record and the form fields, and a
 * background thread closes the screen once the mail task is done.
 */
package de.belvitix.ralbus.feedback

import android.app.AlertDialog
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.funktionen.Stellplatz

class SendKorrekturActivity : AppCompatActivity() {

    internal lateinit var su: SpfUtil

    /**
     * Record number parsed from the "nummer" extra in onCreate and used as the key for
     * DataBaseAlle.getStellplatz.
     */
    internal var nummer: Int = 0
    private var sp: Stellplatz? = null

    private lateinit var spname: TextView
    private lateinit var splong: TextView
    private lateinit var splat: TextView
    private lateinit var sport: TextView
    private lateinit var spstrasse: TextView
    private lateinit var spreis: EditText
    private lateinit var spbeschr: EditText

    internal lateinit var prefs: SharedPreferences

    private lateinit var cbkoordinaten: CheckBox
    private lateinit var cbwasser: CheckBox
    private lateinit var cbstrom: CheckBox
    private lateinit var cbchemie: CheckBox
    private lateinit var cbwc: CheckBox
    private lateinit var cbdusche: CheckBox
    private lateinit var cbdickschiff: CheckBox
    private lateinit var cbhunde: CheckBox
    private lateinit var cbwohnwagen: CheckBox
    private lateinit var cbbroetchen: CheckBox
    private lateinit var cbinternet: CheckBox

    /**
     * Username from the default shared preferences, or "" if none was stored; it goes into the
     * mail subject and body.
     */
    private var user: String? = null

    /**
     * The form-state fields below are overwritten from the views in senden before the body is
     * built, so their initial values only matter for koordinaten, which stays "Ok" unless the
     * coordinates box is ticked.
     */
    private var strom = "0"

    private var koordinaten = "Ok"
    private var chemie = "0"
    private var wasser = "0"
    private var wc = "0"
    private var dusche = "0"
    private var dickschiff = "0"
    private var hunde = "0"
    private var wohnwagen = "0"
    private var broetchen = "0"
    private var internet = "0"
    private var preis = "?"

    // The mail being sent; closeActivity waits for it
    private var mailTask: SendMail? = null

    // Closes the activity a few seconds after sending
    private var closeActivity: Thread = object : Thread() {
        override fun run() {
            try {
                // Waits 3000 ms, and then until SendMail has reported success or failure and
                // closed its progress dialog, and closes the activity.
                Thread.sleep(3000)
                while (mailTask?.status != AsyncTask.Status.FINISHED) Thread.sleep(100)
                finish()

            } catch (e: InterruptedException) {
                // On interruption the trace is printed and finish is never reached, so the screen
                // stays open.
                e.printStackTrace()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_korrektur)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val intent = intent
        // The number arrives as a String extra and is converted with toInt, so a missing extra or
        // non-numeric text throws here and the activity does not start.
        nummer = intent.extras!!.getString("nummer")!!.toInt()
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The "" default keeps user non-null when no username has been saved yet.
        user = prefs.getString("username", "")
        su = SpfUtil(this)

        // senden reads the views and the record assigned in startAnzeige, so this call must come
        // before any send can happen.
        startAnzeige()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun startAnzeige() {

        if (intent.hasExtra("nummer")) {
            val intent = intent
            intent.extras!!.getInt("nummer")
            val odb = DataBaseAlle(this)
            // The record is kept for senden, which compares every edited value against it to
            // decide what to report.
            sp = odb.getStellplatz(this.nummer)
            spname = findViewById(R.id.ed_sfName)
            spname.text = "Nr.: " + sp!!.nummer + " " + sp!!.name
            splong = findViewById(R.id.ed_sfLogitude)
            splong.text = sp!!.longitude.toString()
            splat = findViewById(R.id.ed_sfLatitude)
            splat.text = sp!!.latitude.toString()
            sport = findViewById(R.id.ed_sfOrt)
            sport.text = sp!!.ort
            spstrasse = findViewById(R.id.ed_sfStrasse)
            spstrasse.text = sp!!.strasse
            spbeschr = findViewById(R.id.ed_sfBeschreibung)

            cbkoordinaten = findViewById(R.id.cb_koordinaten)
            spreis = findViewById(R.id.ed_sfPreis)
            spreis.setText(sp!!.preis)
            cbwasser = findViewById(R.id.cb_wasser)
            // Boxes start unchecked and are ticked only when the stored flag is exactly "1", so
            // "0", "" or any other value leaves them off; the coordinates box is never pre-ticked.
            if (sp!!.wasser == "1") cbwasser.isChecked = true
            cbstrom = findViewById(R.id.cb_strom)
            if (sp!!.strom == "1") cbstrom.isChecked = true
            cbchemie = findViewById(R.id.cb_chemie)
            // The Chemie box is driven by the record's ve flag, and senden compares it with ve as
            // well.
            if (sp!!.ve == "1") cbchemie.isChecked = true
            cbwc = findViewById(R.id.cb_wc)
            if (sp!!.toilette == "1") cbwc.isChecked = true
            cbdusche = findViewById(R.id.cb_dusche)
            if (sp!!.dusche == "1") cbdusche.isChecked = true
            cbdickschiff = findViewById(R.id.cb_dickschiff)
            if (sp!!.dickschiffe == "1") cbdickschiff.isChecked = true
            cbhunde = findViewById(R.id.cb_hunde)
            if (sp!!.hunde == "1") cbhunde.isChecked = true
            cbwohnwagen = findViewById(R.id.cb_wohnwagen)
            if (sp!!.wohnwagen == "1") cbwohnwagen.isChecked = true
            cbbroetchen = findViewById(R.id.cb_broetchen)
            if (sp!!.broetchen == "1") cbbroetchen.isChecked = true
            cbinternet = findViewById(R.id.cb_internet)
            if (sp!!.internet == "1") cbinternet.isChecked = true
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.mailmenue, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The send item opens the confirmation and consumes the event; home finishes the activity
        // and still falls through to the superclass.
        when (item.itemId) {
            R.id.opt_senden -> {
                allertSenden()
                return true
            }
            android.R.id.home -> finish()
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The View parameter matches the signature Android needs for a layout onClick handler; it
     * opens the same confirmation as the menu item.
     */
    fun sendEmail(view: View) {
        allertSenden()
    }

    /**
     * "Ja" runs senden, "Abbrechen" closes the activity without sending, and because the dialog is
     * cancelable, back or an outside tap just dismisses it and leaves the form open.
     */
    private fun allertSenden() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Daten Senden")
        builder.setMessage("Soll nun deine Korrektur an das SPF-Team gesendet werden?")
        builder.setCancelable(true)

        builder.setPositiveButton(
                "Ja"
        ) { dialog, id -> senden() }

        builder.setNegativeButton(
                "Abbrechen"
        ) { dialog, id -> finish() }

        val alert = builder.create()
        alert.show()
    }

    private fun senden() {

        preis = spreis.text.toString()
        // Ticking the box replaces "Ok" with a change request that quotes the stored latitude and
        // longitude, for example "Koordinaten: 48.1,11.5".
        if (cbkoordinaten.isChecked) koordinaten = "Falsch, Bitte \u00e4ndern!\nKoordinaten: " + sp!!.latitude + "," + sp!!.longitude

        wasser =  if (cbwasser.isChecked) "1" else "0"
        strom = if (cbstrom.isChecked) "1" else "0"
        chemie = if (cbchemie.isChecked) "1" else "0"
        wc = if (cbwc.isChecked) "1" else "0"
        dusche = if (cbdusche.isChecked) "1" else "0"
        dickschiff = if (cbdickschiff.isChecked) "1" else "0"
        hunde = if (cbhunde.isChecked) "1" else "0"
        wohnwagen = if (cbwohnwagen.isChecked) "1" else "0"
        broetchen = if (cbbroetchen.isChecked) "1" else "0"
        internet = if (cbinternet.isChecked) "1" else "0"

        val subject = "Stellplatz\u00e4nderung von User :" + user!!
        // The body mixes plain newlines with HTML anchors built from the record number; the
        // address uses the record's plz and the shown ort text, trimmed of spaces and control
        // characters by the it <= ' ' test.
        var body = "Nachricht aus SPF-Mobil, \n\nVon Mitglied : $user\nPlatzname : \n" +
                "<a href=\"https://www.pitch-directory.example/index.php/plaetze/listen/" + sp!!.nummer + "\">PlatzNr.: " +
                sp!!.nummer + " " + sp!!.name + "</a>\nAdresse : " + sp!!.plz + " " + sport.text.toString().trim { it <= ' ' } +
                "\n\n" + "Gew\u00fcnschte \u00c4nderung/Mitteilung : \n" + spbeschr.text.toString().trim { it <= ' ' } +
                "\n\n" + "Koordinaten : " + koordinaten +
                "\nInterner Vermerk: <a href=\"https://www.pitch-directory.example/index.php/plaetze/listen/alle?task=entry.edit&sid=" + sp!!.nummer + "\">edit</a>"

 		// Only differences are appended: stored wasser "0" with the box ticked adds "Wasser : Ja",
 		// while unchanged flags add nothing. Price is compared as raw text, so "10" against
 		// "10,00" counts as a change.
 		if (preis != sp!!.preis) body += "\nPreis\u00e4nderung : " + preis
        if (wasser != sp!!.wasser) body += "\nWasser : " + itemConf(wasser)
        if (strom != sp!!.strom) body += "\nStrom : " + itemConf(strom)
        if (wc != sp!!.toilette) 		body += "\nWC : " + itemConf(wc)
        if (chemie != sp!!.ve) 		body += "\nChemie : " + itemConf(chemie)
        if (dusche != sp!!.dusche) 		body += "\nDusche : " + itemConf(dusche)
        if (dickschiff != sp!!.dickschiffe) 	body += "\nDickschiff : " + itemConf(dickschiff)
        if (hunde != sp!!.hunde) 			body += "\nHunde : " + itemConf(hunde)
        if (wohnwagen != sp!!.wohnwagen) 	body += "\nWohnwagen : " + itemConf(wohnwagen)
        if (broetchen != sp!!.broetchen) 	body += "\nBroetchenservice : " + itemConf(broetchen)
        if (internet != sp!!.internet) 		body += "\nInternet : " + itemConf(internet)

        // The whole composed body is shown as a toast before the mail task starts.
        su.showToast(body)

        // mailTask is assigned before execute and before closeActivity starts, so the waiting loop
        // always polls this task's status.
        val sm = SendMail(this, "feedback@pitch-directory.example", subject, body)
        mailTask = sm
        su.showToast("Bitte warten...")
        sm.execute()
		// A Thread may be started only once, so a second call to senden on the same activity
		// leaves the running one to close the screen.
		if (closeActivity.state == Thread.State.NEW) closeActivity.start()
    }

    /**
     * Only delegates to the superclass; Android calls this instead of recreating the activity only
     * for configuration changes the activity declares it handles.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    /**
     * Turns a flag into report text: "1" gives "Ja" and anything else, such as "0" or "", gives
     * "Nein".
     */
    private fun itemConf(a: String): String = if (a == "1") "Ja" else "Nein"

}
