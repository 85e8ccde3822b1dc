package de.belvitix.ralbus.dialogs

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import de.belvitix.ralbus.R
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.funktionen.ValidateUser
import de.belvitix.ralbus.update.UpdateActivity

/**
 * Shown when the database holds no places: asks for user name and password, stores them and starts
 * the update, with the members' data when ValidateUser accepts them, else with the demo data.
 */
class PasswortDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.passwort_dialog, container)
        dialog.setTitle(R.string.pw_dialog_titel)
        val su = SpfUtil(activity)
        val username = view.findViewById<EditText>(R.id.et_pw_username)
        val passwort = view.findViewById<EditText>(R.id.et_pw_passwort)
        username.setText(su.getPrefString("username"))
        passwort.setText(su.getPrefString("passwort"))

        view.findViewById<Button>(R.id.btn_pw_update).setOnClickListener {
            su.SavePrefString("username", username.text.toString().trim())
            su.SavePrefString("passwort", passwort.text.toString().trim())
            // Read after saving, so the check sees the values just entered
            val daten = if (ValidateUser(activity).validPasswort()) "belvitix" else "default"
            val intent = Intent(activity, UpdateActivity::class.java)
            intent.putExtra("daten", daten)
            startActivity(intent)
            dismiss()
        }
        return view
    }
}
