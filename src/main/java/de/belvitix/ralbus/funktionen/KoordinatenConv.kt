package de.belvitix.ralbus.funktionen

import java.util.Locale

/**
 * Rechnet Dezimalgrad in Grad, Minuten und Sekunden um, mit Buchstaben der Himmelsrichtung.
 * Example: lon 10.040963, lat 51.445883 give "10° 2' 27.47\" O" and "51° 26' 45.18\" N".
 */
class KoordinatenConv(lon: Double, lat: Double) {

    val wgsLon: String = wgs(lon, if (lon < 0) "W" else "O")
    val wgsLat: String = wgs(lat, if (lat < 0) "S" else "N")

    // Rounded to hundredths of a second first, so 59.996" carries over into the next minute.
    private fun wgs(grad: Double, richtung: String): String {
        val hundertstel = Math.round(Math.abs(grad) * 360000)
        val g = hundertstel / 360000
        val m = hundertstel % 360000 / 6000
        val s = hundertstel % 6000 / 100.0
        return String.format(Locale.ROOT, "%d° %d' %.2f\" %s", g, m, s, richtung)
    }
}
