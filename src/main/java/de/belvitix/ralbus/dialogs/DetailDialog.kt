package de.belvitix.ralbus.dialogs

import de.belvitix.ralbus.R

/**
 * Piktogramme: die Ausstattungsbilder der Listen und der Detailansicht mit ihrer Bedeutung.
 */
class DetailDialog : HilfeDialog("Piktogramme", R.string.hilfe_detail_text, arrayOf(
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
