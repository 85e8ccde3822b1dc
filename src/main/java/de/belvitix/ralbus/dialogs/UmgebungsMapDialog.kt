/*
 * Shows a map help dialog that reuses the tab_in_maps_dialog layout and the same title as
 * TabinMapDialog, but fills the text view from a different string resource.
 */
package de.belvitix.ralbus.dialogs

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.belvitix.ralbus.R

class UmgebungsMapDialog: DialogFragment() {
    internal var art: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tab_in_maps_dialog, container)
        dialog.setTitle("Info Kartensuche")
        view.findViewById<TextView>(R.id.info_tab_in_map).setText(R.string.umgebung_google_hilfe_dialog)

        return view
    }

}
