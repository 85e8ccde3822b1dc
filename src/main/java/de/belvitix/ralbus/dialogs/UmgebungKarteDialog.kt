package de.belvitix.ralbus.dialogs

import de.belvitix.ralbus.R

/**
 * Die Liste der Plätze in der Umgebung und ihre Karte.
 */
class UmgebungKarteDialog : HilfeDialog("Umgebungsliste", R.string.hilfe_umgebung_karte_text)
