package de.belvitix.ralbus.dialogs

import de.belvitix.ralbus.R

/**
 * Die Markierungen der Karten (OpenStreetMap und Google) mit ihrer Bedeutung.
 */
class MapsIconDialog : HilfeDialog("Kartensymbole", R.string.hilfe_karte_symbole_text, arrayOf(
        R.drawable.s to "Stellplatz",
        R.drawable.s11 to "Stellplatz ohne Gebühr",
        R.drawable.s_fav to "Empfohlener Platz",
        R.drawable.c to "Campingplatz",
        R.drawable.p to "Parkplatz",
        R.drawable.u to "Übernachtungsplatz",
        R.drawable.g to "Gasthaus",
        R.drawable.e to "Ver- und Entsorgungsstation"))
