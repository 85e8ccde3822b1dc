/*
 * Shows a help dialog whose title and text come from fixed values; it has no button of its own, so
 * it closes only through the standard cancel paths such as the back key.
 */
package de.belvitix.ralbus.dialogs

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.belvitix.ralbus.R

class TabinMapDialog : DialogFragment() {
    internal var art: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tab_in_maps_dialog, container)
        dialog.setTitle("Info Kartensuche")
        view.findViewById<TextView>(R.id.info_tab_in_map).setText(R.string.tab_in_map_hilfe_dialog)

        return view
    }
}
