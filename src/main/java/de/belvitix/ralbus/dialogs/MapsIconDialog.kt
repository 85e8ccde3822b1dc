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
 * Die Markierungen der Karten (OpenStreetMap und Google) mit ihrer Bedeutung.
 */
class MapsIconDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.hilfe_dialog, container)
        dialog.setTitle("Kartensymbole")
        view.findViewById<TextView>(R.id.hilfe_text).setText(R.string.hilfe_karte_symbole_text)
        symbolZeilen(view, arrayOf(
                R.drawable.s to "Stellplatz",
                R.drawable.s11 to "Stellplatz ohne Gebühr",
                R.drawable.s_fav to "Empfohlener Platz",
                R.drawable.c to "Campingplatz",
                R.drawable.p to "Parkplatz",
                R.drawable.u to "Übernachtungsplatz",
                R.drawable.g to "Gasthaus",
                R.drawable.e to "Ver- und Entsorgungsstation"))

        view.findViewById<Button>(R.id.hilfe_schliessen).setOnClickListener {
            dismiss()
        }
        return view
    }
}
