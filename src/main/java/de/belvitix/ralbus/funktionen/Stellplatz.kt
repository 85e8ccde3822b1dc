/*
 * Holds one parking-spot record as mutable properties, mostly strings, and orders records by their
 * empfehlung string.
 */
package de.belvitix.ralbus.funktionen

class Stellplatz(var nummer: Int, var latitude: Double, var longitude: Double, var name: String, var typ: String, var land: String, var strasse: String, var plz: String, var ort: String, var wasser: String, var ve: String, var strom: String, var dickschiffe: String, var behindertengerecht: String, var dusche: String, var toilette: String, var broetchen: String, var internet: String, var wohnwagen: String, var hunde: String, var preis: String, var sterne: String, var bewertungen: String, var anzahl: String, var ganzjaehrig: String, var bild: String, var empfehlung: String, var vorteilsplatz: String, var clubvorteil: String, var clubvorteil_detail: String, var kontakt_telefon: String): Comparable<Stellplatz> {

    private val TAG: String = "Stellplatz-Daten"

    override fun compareTo(other: Stellplatz): Int {
        // The ordering is lexicographic on the string, so "10" sorts before "9" and sorting
        // follows string order, not numeric order.
        return this.empfehlung.compareTo(other.empfehlung)
    }

    /**
     * Yields a blank record with nummer 0 and coordinates 0.0, to be filled in through the
     * setters.
     */
    constructor(): this(0, 0.0, 0.0, "", "", "",
    "", "", "", "", "", "",
    "", "", "", "", "", "",
    "", "", "", "", "", "",
    "", "", "", "", "", "", "")

    fun getBeschreibung(): String {
        // Two lines: the name, then plz and ort separated by a space.
        return "$name\n$plz $ort"
    }

}
