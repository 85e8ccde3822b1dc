/*
 * Shows a warning under the title "Achtung" by reusing the umgebung_dialog layout with its
 * info_umgebung text view and ud_schliessen button, so changes to that layout affect
 * UmgebungDialog as well.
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

class UserHinweisDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.umgebung_dialog, container)
        dialog.setTitle("Achtung")
        view.findViewById<TextView>(R.id.info_umgebung).setText(R.string.user_hinweis_dialog)

        view.findViewById<Button>(R.id.ud_schliessen).setOnClickListener {
            dismiss()
        }

        return view
    }
}
