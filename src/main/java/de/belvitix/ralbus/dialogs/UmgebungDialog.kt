/*
 * Shows the surroundings-search help text in the umgebung_dialog layout under a fixed title, with
 * the ud_schliessen button as its close control.
 */
package de.belvitix.ralbus.dialogs

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import de.belvitix.ralbus.R

class UmgebungDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.umgebung_dialog, container)
        dialog.setTitle("Umgebungssuche")
        view.findViewById<TextView>(R.id.info_umgebung).setText(R.string.umgebung_hilfe_dalog)

        // dismiss() hides the dialog and also removes the fragment from its manager.
        view.findViewById<Button>(R.id.ud_schliessen).setOnClickListener {
            dismiss()
        }

        return view
    }
}
