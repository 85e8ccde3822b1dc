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
 * Symbole: die Bilder der Platzarten, wie die Listen und die Detailansicht sie zeigen.
 */
class DetailIconDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.hilfe_dialog, container)
        dialog.setTitle("Symbole")
        view.findViewById<TextView>(R.id.hilfe_text).setText(R.string.hilfe_symbole_text)
        symbolZeilen(view, arrayOf(
                R.drawable.s_n to "Stellplatz",
                R.drawable.s11_n to "Stellplatz ohne Gebühr",
                R.drawable.s_fav to "Empfohlener Platz",
                R.drawable.c_n to "Campingplatz",
                R.drawable.p_n to "Parkplatz oder Übernachtungsplatz",
                R.drawable.g_n to "Gasthaus",
                R.drawable.v_n to "Ver- und Entsorgungsstation"))

        view.findViewById<Button>(R.id.hilfe_schliessen).setOnClickListener {
            dismiss()
        }
        return view
    }
}
