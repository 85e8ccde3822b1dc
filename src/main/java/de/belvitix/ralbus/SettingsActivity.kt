/*
 * Each control is filled from the default preferences and then gets a listener that writes its
 * value back on every change. There is no save step, so leaving the screen at any point keeps what
 * was entered. The two text fields share one watcher class that stores under the key it was built
 * with. The design group stores one of three words and the checkbox stores a boolean. One button
 * opens PasswortDialog and the other starts MailSenden.
 */
package de.belvitix.ralbus

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup

import de.belvitix.ralbus.dialogs.PasswortDialog
import de.belvitix.ralbus.feedback.MailSenden

/**
 * Einstellungen: Benutzername, Passwort, Design und Kartenwahl landen sofort in den
 * Default-Prefs, die die übrigen Screens lesen. Der Screen kehrt immer mit 99 zurück, damit
 * StartActivity und MainActivity die Freischaltung neu prüfen.
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener is registered, so TextSpeichern and the lambdas
     * below always find it set.
     */
    internal lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Set before any control is touched, so the caller gets 99 whether or not anything was
        // changed.
        setResult(99)

        val username = findViewById<EditText>(R.id.et_username)
        val passwort = findViewById<EditText>(R.id.et_passwort)
        username.setText(prefs.getString("username", ""))
        passwort.setText(prefs.getString("passwort", ""))
        // Added after setText, so filling the fields from the preferences does not write the same
        // values straight back.
        username.addTextChangedListener(TextSpeichern("username"))
        passwort.addTextChangedListener(TextSpeichern("passwort"))

        // Ohne gespeichertes Design gilt Hell, wie in SpfUtil.setThemeToActivity
        val design = findViewById<RadioGroup>(R.id.rg_design)
        when (prefs.getString("design", "")) {
            "Dunkel" -> design.check(R.id.rb_dunkel)
            "Automatisch" -> design.check(R.id.rb_automatisch)
            else -> design.check(R.id.rb_hell)
        }
        // Registered after check(), so the initial selection is not stored again; any id other
        // than the two named ones stores Hell.
        design.setOnCheckedChangeListener { _, id ->
            val wert = when (id) {
                R.id.rb_dunkel -> "Dunkel"
                R.id.rb_automatisch -> "Automatisch"
                else -> "Hell"
            }
            prefs.edit().putString("design", wert).apply()
        }

        // an: OpenStreetMap-Screens, aus (Standard): Google-Karten
        val karte = findViewById<CheckBox>(R.id.cb_online_karte)
        karte.isChecked = prefs.getBoolean("cb_online_karte", false)
        // Set after isChecked is assigned, so only a change made by the user is written.
        karte.setOnCheckedChangeListener { _, an ->
            prefs.edit().putBoolean("cb_online_karte", an).apply()
        }

        findViewById<Button>(R.id.btn_update).setOnClickListener {
            PasswortDialog().show(supportFragmentManager, "fragment_edit_name")
        }
        findViewById<Button>(R.id.btn_feedback).setOnClickListener {
            startActivity(Intent(this, MailSenden::class.java))
        }
    }

    /**
     * Finishes instead of navigating to a parent, so the caller receives the 99 set in onCreate.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    // speichert den Text bei jeder Änderung unter dem Schlüssel
    private inner class TextSpeichern(val key: String) : TextWatcher {
        /**
         * Runs once per edit, so typing a five-letter name writes five times, and the last write
         * holds the full text.
         */
        override fun afterTextChanged(s: Editable) {
            prefs.edit().putString(key, s.toString()).apply()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
}
