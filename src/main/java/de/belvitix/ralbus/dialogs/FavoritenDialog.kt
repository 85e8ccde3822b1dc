package de.belvitix.ralbus.dialogs

import de.belvitix.ralbus.R

/**
 * Die Liste der Favoriten: antippen, lange drücken zum Löschen, die Karte.
 */
class FavoritenDialog : HilfeDialog("Meine Favoriten", R.string.hilfe_favoriten_text)
