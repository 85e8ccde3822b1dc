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
 * Piktogramme: die Ausstattungsbilder der Listen und der Detailansicht mit ihrer Bedeutung.
 */
class DetailDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.hilfe_dialog, container)
        dialog.setTitle("Piktogramme")
        view.findViewById<TextView>(R.id.hilfe_text).setText(R.string.hilfe_detail_text)
        symbolZeilen(view, arrayOf(
                R.drawable.ic_wasser to "Frischwasser",
                R.drawable.ic_ve to "Ver- und Entsorgung",
                R.drawable.ic_strom to "Strom",
                R.drawable.ic_dickschiff to "Für große Wohnmobile",
                R.drawable.ic_dusche to "Dusche",
                R.drawable.ic_wc to "Toilette",
                R.drawable.ic_brot to "Brötchenservice",
                R.drawable.ic_internet to "Internet",
                R.drawable.ic_hund to "Hunde erlaubt",
                R.drawable.ic_wohnwagen to "Wohnwagen erlaubt"))

        view.findViewById<Button>(R.id.hilfe_schliessen).setOnClickListener {
            dismiss()
        }
        return view
    }
}

/**
 * Füllt hilfe_symbole des hilfe_dialog mit einer Zeile je Bild: das Bild links, das Wort daneben.
 * Genutzt von DetailDialog, DetailIconDialog und MapsIconDialog.
 */
internal fun symbolZeilen(view: View, symbole: Array<Pair<Int, String>>) {
    val liste = view.findViewById<LinearLayout>(R.id.hilfe_symbole)
    for ((bild, wort) in symbole) {
        val zeile = TextView(liste.context)
        zeile.text = wort
        zeile.compoundDrawablePadding = 24
        zeile.setCompoundDrawablesWithIntrinsicBounds(bild, 0, 0, 0)
        liste.addView(zeile)
    }
}
