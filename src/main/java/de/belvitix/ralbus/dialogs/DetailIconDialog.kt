package de.belvitix.ralbus.dialogs

import de.belvitix.ralbus.R

/**
 * Symbole: die Bilder der Platzarten, wie die Listen und die Detailansicht sie zeigen.
 */
class DetailIconDialog : HilfeDialog("Symbole", R.string.hilfe_symbole_text, arrayOf(
        R.drawable.s_n to "Stellplatz",
        R.drawable.s11_n to "Stellplatz ohne Gebühr",
        R.drawable.s_fav to "Empfohlener Platz",
        R.drawable.c_n to "Campingplatz",
        R.drawable.p_n to "Parkplatz oder Übernachtungsplatz",
        R.drawable.g_n to "Gasthaus",
        R.drawable.v_n to "Ver- und Entsorgungsstation"))
