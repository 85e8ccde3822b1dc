/*
 * Shows one site record in a dialog, loaded by the "plznr" argument from either the favourites
 * database or the full database, picked by the "base" argument. onCreateView reads the arguments,
 * loads the record into sp, and sets the header icon and title from its typ. It then shows the
 * amenity icons and fills the price, count, season and rating texts. The close button dismisses
 * the dialog. The details button calls startDetails, which reads sp and art, both set earlier in
 * onCreateView.
 */
package de.belvitix.ralbus.dialogs

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.ActionBar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.database.DataBaseFavorit
import de.belvitix.ralbus.detail_anzeige.DetailActivity
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.funktionen.Stellplatz

/**
 * The dialog must be given an arguments bundle before it is shown, holding an int "plznr" and a
 * string "base".
 */
class OsmDetailDialog: DialogFragment(){

    private val TAG = "OsmDetailDialog"

    private var symbol: ImageView? = null
    private var ueberschrift: TextView? = null

    lateinit var su: SpfUtil
    /**
     * This is the record key taken from the arguments. It stays 0 until onCreateView runs.
     */
    internal var plznr = 0
    /**
     * Holds the loaded record. Every later read uses !!, so a null value here throws at the first
     * access.
     */
    internal var sp: Stellplatz? = null

    internal var _id = 0
    /**
     * Only "fav" selects the favourites database. Any other value, including null from a missing
     * "base" key, selects DataBaseAlle, both here and in startDetails.
     */
    internal var art: String? = ""
    internal var stellplatzBeschr = ""

    lateinit var myDb: DataBaseFavorit
    lateinit var alleDb: DataBaseAlle
    internal var actionBar: ActionBar? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.osm_detail_dialog, container)
        getDialog().setTitle("Stellplatzinfo")
        su = SpfUtil(activity)
        ueberschrift = view.findViewById(R.id.ueberschrift)

        val info = view.findViewById<TextView>(R.id.preisinfo)
        val platze = view.findViewById<TextView>(R.id.tv_anzahl_plaetze)
        val ganzjaehrig = view.findViewById<TextView>(R.id.tv_ganzjaehrig)
        val bewertung = view.findViewById<TextView>(R.id.tv_bewertung)
        val info_stpl = view.findViewById<TextView>(R.id.info_platz2)

        // --- Buttons --------------------------

        val btClose = view.findViewById<Button>(R.id.btm_dialog_close)
        val btAnzeige = view.findViewById<Button>(R.id.btm_details_anzeigen)

        val args = getArguments()
        // The !! throws when the dialog has no arguments. A missing "plznr" key gives Bundle's
        // default of 0.
        plznr = args!!.getInt("plznr")
        art = args.getString("base")

        // This empty record is replaced in both branches below.
        sp = Stellplatz()
        Log.e("übergeben", "" + _id)
        myDb = DataBaseFavorit(activity)
        alleDb = DataBaseAlle(activity)
        if (art == "fav") {
            sp = myDb.getStellplatz(plznr)
            Log.e(TAG, "Favorit DB")
        } else{
            Log.e(TAG, " " + plznr)
            sp = alleDb.getStellplatz(plznr)
            Log.e(TAG, "Alle DB")
        }


        /*************************** Header *************************************/

        symbol = view.findViewById(R.id.image_symbol)
        // typ is compared case-insensitively and only the first matching branch runs. For example,
        // "C" with nummer 42 shows c_n and "CP-Platz\n(Nr.42)". If no branch matches, the icon and
        // heading keep whatever the layout defines.
        if (sp!!.typ.equals("s", ignoreCase = true)) {
            // The string must be exactly "0" to get the s11_n icon. Any other string, such as
            // "0.00" or an empty one, gets s_n.
            if (sp!!.preis == "0") {
                symbol!!.setImageBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.s11_n
                    )
                )
            } else {
                symbol!!.setImageBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.s_n
                    )
                )
            }
            ueberschrift!!.setText("SP-Stellplatz\n(Nr." + sp!!.nummer + ")")
        } else if (sp!!.typ.equals("c", ignoreCase = true)) {
            symbol!!.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.c_n))
            ueberschrift!!.setText("CP-Platz\n(Nr." + sp!!.nummer + ")")
        } else if (sp!!.typ.equals("u", ignoreCase = true)) {
            // "u" and "p" share the p_n icon and differ only in their heading.
            symbol!!.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.p_n))
            ueberschrift!!.setText("ÜP-Platz\n(Nr." + sp!!.nummer + ")")
        } else if (sp!!.typ.equals("g", ignoreCase = true)) {
            symbol!!.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.g_n))
            ueberschrift!!.setText("GH-Gasthaus\n(Nr." + sp!!.nummer + ")")
        } else if (sp!!.typ.equals("p", ignoreCase = true)) {
            symbol!!.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.p_n))
            ueberschrift!!.setText("P-Platz\n(Nr." + sp!!.nummer + ")")
        } else if (sp!!.typ.equals("f", ignoreCase = true)) {
            symbol!!.setImageBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.s_fav
                )
            )
            ueberschrift!!.setText("SPF-Empfehlung\n(Nr." + sp!!.nummer + ")")
        } else if (sp!!.typ.equals("E", ignoreCase = true)) {
            symbol!!.setImageBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.v_n
                )
            )
            ueberschrift!!.setText("V/E-Entsorgung\n(Nr." + sp!!.nummer + ")")
        }

        /****************************** Attribute *******************************************/

        info_stpl!!.setText(sp!!.name + "\n" + sp!!.strasse + "\n" + sp!!.plz + " " + sp!!.ort)

        // Amenity flags are strings. Only an exact "1" makes an icon visible; any other value
        // leaves the visibility from the layout.
        if (sp!!.ve == "1") {
            view.findViewById<View>(R.id.image_ve).setVisibility(View.VISIBLE)
        }
        if (sp!!.strom == "1") {
            view.findViewById<View>(R.id.image_strom).setVisibility(View.VISIBLE)
        }
        if (sp!!.wasser == "1") {
            view.findViewById<View>(R.id.image_wasser).setVisibility(View.VISIBLE)
        }
        if (sp!!.dickschiffe == "1") {
            view.findViewById<View>(R.id.image_dickschiff).setVisibility(View.VISIBLE)
        }
        if (sp!!.dusche == "1") {
            view.findViewById<View>(R.id.image_dusche).setVisibility(View.VISIBLE)
        }
        if (sp!!.toilette == "1") {
            view.findViewById<View>(R.id.image_wc).setVisibility(View.VISIBLE)
        }
        if (sp!!.hunde == "1") {
            view.findViewById<View>(R.id.image_hund).setVisibility(View.VISIBLE)
        }
        if (sp!!.broetchen == "1") {
            view.findViewById<View>(R.id.image_brot).setVisibility(View.VISIBLE)
        }
        if (sp!!.internet == "1") {
            view.findViewById<View>(R.id.image_internet).setVisibility(View.VISIBLE)
        }
        if (sp!!.wohnwagen == "1") {
            view.findViewById<View>(R.id.image_wohnwagen).setVisibility(View.VISIBLE)
        }
        // The price string is inserted as is. For example, "12" shows "Vergleichspreis: 12€ (Womo
        // + 2 Erw./Nacht)".
        info.setText("Vergleichspreis: " + sp!!.preis + "€ (Womo + 2 Erw./Nacht)")
        // An empty count shows the "nf" placeholder instead of a number.
        if (sp!!.anzahl.length == 0) {
            platze.setText("Anzahl Plätze : nf")
        } else {
            platze.setText("Stellplätze : " + sp!!.anzahl)
        }
        // There are three outcomes: an empty string means unknown, "1" means yes, and anything
        // else, such as "0", means no.
        if (sp!!.ganzjaehrig.length == 0) {
            ganzjaehrig.setText("Ganzjährig : ?")
        } else if (sp!!.ganzjaehrig == "1") {
            ganzjaehrig.setText("Ganzjährig : Ja")
        } else {
            ganzjaehrig.setText("Ganzjährig : Nein")
        }
        // Only an empty sterne value triggers the placeholder. For example, sterne "4" with
        // bewertungen "12" shows "Sterne : 4 aus 12 Bewertungen".
        if (sp!!.sterne.length == 0) {
            bewertung.setText("Bewertung : nf")
        } else {
            bewertung.setText("Sterne : " + sp!!.sterne + " aus " + sp!!.bewertungen + " Bewertungen")
        }

        btClose.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                closeDialog()
            }
        }
        )

        btAnzeige.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                startDetails()
            }
        }
        )


        return view
    }

    private fun closeDialog() {
        dismiss()
    }

    private fun detailsAnzeigen() {

    }

    /**
     * Opens DetailActivity for the loaded record. It uses sp.nummer rather than the plznr
     * argument, and it leaves this dialog open.
     */
    private fun startDetails() {
        val intent = Intent(activity, DetailActivity::class.java)
        // The number is sent as a String extra, so the receiver must read "plznr" as a string.
        intent.putExtra("plznr", "" + sp!!.nummer)
        Log.e(TAG, "Nummer Suche " + sp!!.nummer)
        // The "dbart" extra is "fav" for the favourites database and "umg" for every other source.
        if (art == "fav") {
            intent.putExtra("dbart", "fav")
        } else {
            intent.putExtra("dbart", "umg")
        }
        startActivity(intent)
        Log.e(TAG, " funzt")
    }
}
