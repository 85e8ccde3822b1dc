package de.belvitix.ralbus.dialogs

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import de.belvitix.ralbus.R

/**
 * Gemeinsamer Aufbau der Hilfe- und Legenden-Dialoge: hilfe_dialog mit Titel, Text, einer Zeile je
 * Symbol (das Bild links, das Wort daneben) und dem Schließen-Knopf. Ohne Symbole bleibt nur der
 * Text.
 */
abstract class HilfeDialog(private val titel: String, private val text: Int,
                           private val symbole: Array<Pair<Int, String>> = emptyArray()) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.hilfe_dialog, container)
        dialog.setTitle(titel)
        view.findViewById<TextView>(R.id.hilfe_text).setText(text)
        val liste = view.findViewById<LinearLayout>(R.id.hilfe_symbole)
        for ((bild, wort) in symbole) {
            val zeile = TextView(liste.context)
            zeile.text = wort
            zeile.compoundDrawablePadding = 24
            zeile.setCompoundDrawablesWithIntrinsicBounds(bild, 0, 0, 0)
            liste.addView(zeile)
        }

        view.findViewById<Button>(R.id.hilfe_schliessen).setOnClickListener {
            dismiss()
        }
        return view
    }
}
