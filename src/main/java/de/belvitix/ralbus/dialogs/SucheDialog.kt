package de.belvitix.ralbus.dialogs

import de.belvitix.ralbus.R

/**
 * Wie die Suche funktioniert.
 */
class SucheDialog : HilfeDialog("Stellplatzsuche", R.string.hilfe_suche_text)
