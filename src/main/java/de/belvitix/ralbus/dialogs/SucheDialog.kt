package de.belvitix.ralbus.dialogs

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import de.belvitix.ralbus.R

/**
 * Wie die Suche funktioniert.
 */
class SucheDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // hilfe_dialog ohne Symbolzeilen: nur der Text und der Schließen-Knopf
        val view = inflater.inflate(R.layout.hilfe_dialog, container)
        dialog.setTitle("Stellplatzsuche")
        view.findViewById<TextView>(R.id.hilfe_text).setText(R.string.hilfe_suche_text)

        view.findViewById<Button>(R.id.hilfe_schliessen).setOnClickListener {
            dismiss()
        }
        return view
    }
}
