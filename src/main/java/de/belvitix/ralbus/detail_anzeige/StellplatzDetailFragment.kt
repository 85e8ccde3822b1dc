/*
 * Shows the detail page for one place record, loaded by number from either the favourites database
 * or the general database, and offers actions on it. onCreate reads the fragment arguments.
 * onCreateView then loads the record into spfdaten, copies its coordinates into fields, and fills
 * icons and texts from its typ and flag fields. It also wires each button to a private helper that
 * mostly builds an Intent from the record. spfdaten is shared state: every helper dereferences it
 * with !!, so it must be set in onCreateView before any click handler runs. When OsmAndHelper
 * reports through the listener callback that its app is missing, the nested dialog fragment offers
 * an install link.
 */
package de.belvitix.ralbus.detail_anzeige

import android.app.Dialog
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.database.DataBaseFavorit
import de.belvitix.ralbus.dialogs.BildDialog
import de.belvitix.ralbus.favoriten.FavoritenViewModel
import de.belvitix.ralbus.feedback.SendKorrekturActivity
import de.belvitix.ralbus.funktionen.DownloadEarlyTask
import de.belvitix.ralbus.funktionen.KoordinatenConv
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.funktionen.Stellplatz
import de.belvitix.ralbus.umgebungssuche.GpsUmkreisListeActivity

/**
 * Implements OsmAndHelper.OnOsmandMissingListener so the helper created in onCreateView can call
 * osmandMissing on this fragment.
 */
class StellplatzDetailFragment : Fragment(), OsmAndHelper.OnOsmandMissingListener {
    internal lateinit var myDb: DataBaseFavorit
    internal lateinit var alledb: DataBaseAlle

    internal var CATEGORY: String = "camping-guide.example"
    /**
     * Null until onCreateView loads it; every view text, icon and click handler reads this one
     * record.
     */
    internal var spfdaten: Stellplatz? = null
    /**
     * Record number as text from the "plznr" argument; it is parsed with toInt in several places,
     * so a non-numeric value throws NumberFormatException there.
     */
    internal var plznr: String? = ""
    /**
     * Only the exact value "fav" selects the favourites database; any other value, including null,
     * selects alledb.
     */
    internal var art: String? = ""
    /**
     * Coordinates copied from the record in onCreateView and read by the navigation,
     * coordinate-dialog and surroundings helpers.
     */
    internal var longitude: Double? = 0.0
    internal var latitude: Double? = 0.0
    private val TAG = "DetailFragment"
    private var su: SpfUtil? = null
    private var bild: ImageView? = null
    internal var stellplatzBeschr: String = ""
    private var symbol: ImageView? = null
    var mOsmAndHelper: OsmAndHelper? = null
    private var ueberschrift: TextView? = null
    private var navOnline: TextView? = null


    /**
     * Runs before onCreateView, so plznr and art are already set when the record is looked up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            plznr = it.getString("plznr")
            // plznr!! throws if the arguments carry no "plznr" entry.
            Log.e(TAG, "Nummer Fragment ${plznr!!}")
            art = it.getString("dbart")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.activity_offline_such, container, false)
        su = SpfUtil(activity)
        navOnline = view.findViewById(R.id.navOnline)
        // Passes this fragment as the listener, with REQUEST_OSMAND_API as the request code.
        mOsmAndHelper = OsmAndHelper(activity, REQUEST_OSMAND_API, this)

        // Placeholder only; it is replaced by the database lookup just below.
        spfdaten = Stellplatz()

        myDb = DataBaseFavorit(activity)
        alledb = DataBaseAlle(activity)
        if (art == "fav") {
            spfdaten = myDb.getStellplatz((plznr!!).toInt())
            Log.e(TAG, "Favorit DB")
        } else {
            Log.e(TAG, " ${plznr!!}")
            spfdaten = alledb.getStellplatz((plznr!!).toInt())
            Log.e(TAG, "Umgebung DB")
        }
        stellplatzBeschr = "${spfdaten?.plz} ${spfdaten?.ort}"
        // Throws if the lookup returned null, so a number with no matching row fails here.
        longitude = spfdaten!!.longitude
        latitude = spfdaten!!.latitude

        val preis: TextView = view.findViewById(R.id.preisinfo)
        val favoritenPlatz: LinearLayout = view.findViewById(R.id.favoritenPlatz)
        val anzahl: TextView = view.findViewById(R.id.tv_anzahl_plaetze)
        val winter: TextView = view.findViewById(R.id.tv_ganzjaehrig)
        val sterne: TextView = view.findViewById(R.id.tv_bewertung)

        // Shows the recommendation block when empfehlung is "1"; typ "f" below also shows it.
        if (checkFavorit(plznr)) {
            favoritenPlatz.visibility = View.VISIBLE
        }
        bild = view.findViewById(R.id.imageView1)
        // Must run after bild is assigned, because the download task receives this ImageView.
        getVorschau()

        ueberschrift = view.findViewById(R.id.ueberschrift)

        symbol = view.findViewById(R.id.image_symbol)
        val nr = spfdaten!!.nummer

        // Matches typ case-insensitively and the first branch that matches wins. A typ outside
        // these seven letters leaves the symbol and heading as the layout set them. "u" and "p"
        // share the p_n icon.
        when {
            spfdaten?.typ.equals("s", ignoreCase = true) -> {
                // Only the exact string "0" picks the s11_n icon; a price such as "0.00" gets s_n.
                if (spfdaten?.preis == "0") {
                    val icon =
                        BitmapFactory.decodeResource(this.resources, R.drawable.s11_n)
                    symbol!!.setImageBitmap(icon)
                } else {
                    val icon =
                        BitmapFactory.decodeResource(this.resources, R.drawable.s_n)
                    symbol!!.setImageBitmap(icon)
                }
                ueberschrift!!.text = "SP-Stellplatz\n(Nr.$nr)"
            }
            spfdaten?.typ.equals("c", ignoreCase = true) -> {
                val icon =
                    BitmapFactory.decodeResource(this.resources, R.drawable.c_n)
                symbol!!.setImageBitmap(icon)
                ueberschrift!!.text = "CP-Platz\n(Nr.$nr)"
            }
            spfdaten?.typ.equals("u", ignoreCase = true) -> {
                val icon =
                    BitmapFactory.decodeResource(this.resources, R.drawable.p_n)
                symbol!!.setImageBitmap(icon)
                ueberschrift!!.text = "ÜP-Platz\n(Nr.$nr)"
            }
            spfdaten?.typ.equals("g", ignoreCase = true) -> {
                val icon =
                    BitmapFactory.decodeResource(this.resources, R.drawable.g_n)
                symbol!!.setImageBitmap(icon)
                ueberschrift!!.text = "GH-Gasthaus\n(Nr.$nr)"
            }
            spfdaten?.typ.equals("p", ignoreCase = true) -> {
                val icon =
                    BitmapFactory.decodeResource(this.resources, R.drawable.p_n)
                symbol!!.setImageBitmap(icon)
                ueberschrift!!.text = "P-Platz\n(Nr.$nr)"
            }
            spfdaten?.typ.equals("f", ignoreCase = true) -> {
                val icon =
                    BitmapFactory.decodeResource(this.resources, R.drawable.s_n)
                symbol!!.setImageBitmap(icon)
                ueberschrift!!.text = "SPF-Empfehlung\n(Nr.$nr)"
                favoritenPlatz.visibility = View.VISIBLE
            }
            spfdaten?.typ.equals("E", ignoreCase = true) -> {
                val icon =
                    BitmapFactory.decodeResource(this.resources, R.drawable.v_n)
                symbol!!.setImageBitmap(icon)
                ueberschrift!!.text = "V/E-Entsorgung\n(Nr.$nr)"
            }
        }
        // Kotlin joins a null field into the text as "null", so missing name or address fields
        // show literally.
        val info = view.findViewById(R.id.info_platz) as TextView
        val s1 =
            (spfdaten?.name + "\n" + spfdaten?.strasse + "\n" + spfdaten?.plz + " " + spfdaten?.ort)
        info.text = s1

        // Each amenity icon is made visible only when its flag is exactly "1"; any other value
        // keeps the layout's visibility.
        if (spfdaten!!.ve == "1") {
            val bild = view.findViewById(R.id.image_ve) as ImageView
            bild.visibility = View.VISIBLE
        }
        if (spfdaten!!.strom == "1") {
            val bild = view.findViewById(R.id.image_strom) as ImageView
            bild.visibility = View.VISIBLE
        }
        if (spfdaten!!.wasser == "1") {
            val bild = view.findViewById(R.id.image_wasser) as ImageView
            bild.visibility = View.VISIBLE
        }
        if (spfdaten!!.dickschiffe == "1") {
            val bild = view.findViewById(R.id.image_dickschiff) as ImageView
            bild.visibility = View.VISIBLE
        }
        if (spfdaten!!.dusche == "1") {
            val bild = view.findViewById(R.id.image_dusche) as ImageView
            bild.visibility = View.VISIBLE
        }
        if (spfdaten!!.toilette == "1") {
            val bild = view.findViewById(R.id.image_wc) as ImageView
            bild.visibility = View.VISIBLE
        }
        if (spfdaten!!.hunde == "1") {
            val bild = view.findViewById(R.id.image_hund) as ImageView
            bild.visibility = View.VISIBLE
        }
        if (spfdaten!!.broetchen == "1") {
            val bild = view.findViewById(R.id.image_brot) as ImageView
            bild.visibility = View.VISIBLE
        }
        if (spfdaten!!.internet == "1") {
            val bild = view.findViewById(R.id.image_internet) as ImageView
            bild.visibility = View.VISIBLE
        }
        if (spfdaten!!.wohnwagen == "1") {
            val bild = view.findViewById(R.id.image_wohnwagen) as ImageView
            bild.visibility = View.VISIBLE
        }
        preis.text = "Vergleichspreis: " + spfdaten!!.preis + "€ (Womo + 2 Erw./Nacht)"

        if (spfdaten!!.anzahl.isEmpty()) {
            anzahl.text = "Anzahl Plätze nicht bekannt"
        } else {
            anzahl.text = "Stellplätze : " + spfdaten!!.anzahl
        }
        // Empty shows "?", "1" shows "Ja", and any other value, for example "0", shows "Nein".
        if (spfdaten!!.ganzjaehrig.isEmpty()) {
            winter.text = "Ganzjährig : ?"
        } else {
            if (spfdaten!!.ganzjaehrig == "1") {
                winter.text = "Ganzjährig : Ja"
            } else {
                winter.text = "Ganzjährig : Nein"
            }
        }
        // With no stars the count of ratings is not shown at all.
        if (spfdaten!!.sterne.isEmpty()) {
            sterne.text = "Bewertung : nf"
        } else {
            sterne.text =
                "Sterne : " + spfdaten!!.sterne + " aus " + spfdaten!!.bewertungen + " Bewertungen"
        }

        val btm_eigenesNavi = view.findViewById(R.id.btm_eigenesNavi) as Button
        btm_eigenesNavi.setOnClickListener {
            startNaviAnzeige()
        }
        val btm_googleAnzeige = view.findViewById(R.id.btm_googleAnzeige) as Button
        btm_googleAnzeige.setOnClickListener {
            startMaps()
        }
        bild!!.setOnClickListener {
            bildDialog()
        }

        view.findViewById<Button>(R.id.btm_navigieren).apply {
            setOnClickListener {
                startNavigation()
            }
            // The navigation button is hidden when su reports no connection.
            if (!su!!.isOnline) {
                visibility = View.GONE
            }
        }

        val btm_web_favort = view.findViewById(R.id.btm_web) as Button
        btm_web_favort.setOnClickListener {
            startBelvitix()
        }

        // Offline, the web button is hidden and the navOnline notice is shown in red.
        if (!su!!.isOnline) {
            btm_web_favort.visibility = View.GONE
            navOnline!!.setTextColor(Color.RED)
            navOnline!!.visibility = View.VISIBLE
        }

        val btm_umgebung = view.findViewById(R.id.btm_umgebung) as Button
        btm_umgebung.text = String.format("Umgebungssuche %s", spfdaten!!.ort)
        btm_umgebung.setOnClickListener {
            startUmgebung()
        }

        val btm_test = view.findViewById(R.id.btm_test) as Button
        btm_test.setOnClickListener {
            startKoorConf()
        }

        val btm_fav = view.findViewById(R.id.btm_fav) as Button
        // A new FavoritenViewModel is made per click. On success the button is disabled so the
        // same place is not added twice from this screen. An exception is only printed, with no
        // Snackbar.
        btm_fav.setOnClickListener { view1 ->
            try {
                val favoritenViewModel = FavoritenViewModel()
                if (favoritenViewModel.addFavorit(activity, spfdaten)) {
                    Snackbar.make(view1, "Platz in Favoriten gespeichert", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                    view1.isEnabled = false
                } else {
                    Snackbar.make(view1, "Fehler! Platz nicht gespeichert", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val btm_tel = view.findViewById(R.id.btm_telefon) as Button
        btm_tel.setOnClickListener { startTelefon() }

        // Loads every favourite and compares its nummer with plznr; on a match the add button is
        // disabled and relabelled.
        val fav = myDb.allStellplaetze
        for (itemPlatz in fav) {
            val nummer = itemPlatz.nummer
            if (nummer == plznr!!.toInt()) {
                btm_fav.isEnabled = false
                btm_fav.setText(R.string.btm_mein_favorit)
            }
        }

        try {
            val btm_korrektur = view.findViewById(R.id.btm_korrekt) as Button
            btm_korrektur.setOnClickListener { datenKorrigieren() }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e.toString())
        }

        val btm_osmAndApi = view.findViewById(R.id.btm_osmAnzeige) as Button
        // The local latitude and longitude shadow the fields and are read fresh from spfdaten on
        // each click.
        btm_osmAndApi.setOnClickListener {

            val latitude = spfdaten!!.latitude
            val longitude = spfdaten!!.longitude
            val markerName = spfdaten!!.name
            mOsmAndHelper!!.addMapMarker(latitude, longitude, markerName)

            val info = mOsmAndHelper!!.getInfo()
            Log.e(TAG, info.toString())

        }

        return view
    }

    /**
     * The plznr parameter plays no part; the result is true only when the record's empfehlung
     * equals "1".
     */
    private fun checkFavorit(plznr: String?): Boolean {
        return spfdaten!!.empfehlung == "1"
    }

    /**
     * Builds a geo query with a label, for example lat 48.1, lon 11.5 and name X giving
     * "geo:0,0?q=48.1,11.5(X)". It is restricted to the Google Maps package and does nothing if no
     * activity resolves it.
     */
    private fun startMaps() {
        val gmmIntentUri = Uri.parse(
            "geo:0,0?q=" + spfdaten!!.latitude + "," + spfdaten!!.longitude + "("
                    + spfdaten!!.name + ")"
        )
        val mapIntent = Intent(ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        if (mapIntent.resolveActivity(activity!!.packageManager) != null) {
            startActivity(mapIntent)
        }
    }

    /**
     * Sends a plain geo URI with no package set, so any app handling it may open. A failure to
     * start is caught and a toast is shown instead.
     */
    private fun startNaviAnzeige() {

        try {
            val gmmIntentUri = Uri.parse("geo:$latitude,$longitude")
            val mapIntent = Intent(ACTION_VIEW, gmmIntentUri)
            this.startActivity(mapIntent)
        } catch (e: Exception) {
            su!!.showToast("Keie Navigation gefunden, bitte installieren")
        }
    }

    /**
     * Asks the Google Maps package for turn-by-turn navigation to the cached coordinates.
     */
    private fun startNavigation() {
        val gmmIntentUri = Uri.parse("google.navigation:q=$latitude,$longitude")
        val mapIntent = Intent(ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

    /**
     * Opens a dialog showing the stored longitude and latitude next to the wgsLon and wgsLat
     * values from kr; OK only dismisses it.
     */
    private fun startKoorConf() {
        val kr = KoordinatenConv(longitude!!, latitude!!)
        val dialog1 = Dialog(activity!!)
        dialog1.setContentView(R.layout.koordia)
        dialog1.setTitle(R.string.dia_offline)
        val koorLon = dialog1.findViewById(R.id.dia_koorlon) as TextView
        koorLon.text = longitude.toString() + ""
        val koorLat = dialog1.findViewById(R.id.dia_koorlat) as TextView
        koorLat.text = latitude.toString() + ""
        val wgsLon = dialog1.findViewById(R.id.dia_wgskoorlon) as TextView
        wgsLon.text = kr.wgsLon
        val wgsLat = dialog1.findViewById(R.id.dia_wgskoorlat) as TextView
        wgsLat.text = kr.wgsLat

        val diaOk = dialog1.findViewById(R.id.dialogButtonOK) as Button
        diaOk.setOnClickListener {
            dialog1.dismiss()
        }
        dialog1.show()
    }

    /**
     * Hands the coordinates, record number, the fixed value 0.2 and a title built from the town to
     * GpsUmkreisListeActivity.
     */
    private fun startUmgebung() {
        val intent = Intent(activity, GpsUmkreisListeActivity::class.java)
        intent.putExtra("lon", longitude)
        intent.putExtra("lat", latitude)
        intent.putExtra("nr", plznr!!.toInt())
        intent.putExtra("wert", 0.2)
        val umgebungsname = String.format("Umgebungssuche %s", spfdaten!!.ort)
        intent.putExtra("platz", umgebungsname)
        Log.e(TAG, umgebungsname)
        startActivity(intent)
    }

    /**
     * Opens the place's web page, built from the record number, in whatever app handles
     * ACTION_VIEW.
     */
    private fun startBelvitix() {
        val url = "https://www.camping-guide.example/index.php/plaetze/listen/" +
                spfdaten!!.nummer
        val i = Intent(ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    /**
     * Requests a Street View panorama at the cached coordinates from the Google Maps package.
     */
    fun startStreetView() {

        val gmmIntentUri = Uri.parse("google.streetview:cbll=$latitude,$longitude")
        val mapIntent = Intent(ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

    /**
     * A number of fewer than four characters, for example "12" or an empty one, only shows a
     * toast. Something like "0301234" opens the dialer prefilled, without calling.
     */
    fun startTelefon() {
        val tel = spfdaten!!.kontakt_telefon
        Log.e(TAG, "" + tel.length)
        if (tel.isNotEmpty() && tel.length >= 4)
            startActivity(
                Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:$tel")
                }
            )
        else su!!.showToast("Keine Telefonnummer hinterlegt")

    }

    /**
     * Pops the top entry of the fragment back stack; fragmentManager!! throws once the fragment is
     * detached.
     */
    fun onBackPressed() {
        fragmentManager!!.popBackStack()
    }

    /**
     * Passes the record number as "key" and the image file name as "bild" to BildDialog.
     */
    private fun bildDialog() {

        val args = Bundle()
        args.putInt("key", plznr!!.toInt())
        args.putString("bild", spfdaten!!.bild)
        val fm = fragmentManager
        val editNameDialogFragment = BildDialog()
        editNameDialogFragment.setArguments(args)
        editNameDialogFragment.show(fm!!, "fragment_edit_name")

    }

    /**
     * Turns a full image name into its thumbnail name by replacing every "img" with "thumb", for
     * example "img5.jpg" becomes "thumb5.jpg". A name not starting with "img" is used unchanged.
     * The !! throws when the record has no image name.
     */
    private fun getVorschau() {
        var filename: String? = spfdaten!!.bild
        if (filename!!.startsWith("img")) {
            filename = filename.replace("img", "thumb")
            Log.e("Bild geä", filename)
        }
        // The path joins plznr as text with the file name; the task loads it into bild
        // asynchronously.
        val myUrl =
            "https://www.camping-guide.example/images/sobipro/" + plznr + "/field_gallery/" + filename
        val asyncTask = DownloadEarlyTask(bild)
        asyncTask.execute(myUrl)
    }

    /**
     * Passes plznr as a String extra "nummer", not as an Int, to the correction screen.
     */
    fun datenKorrigieren() {
        val korrekturIntent = Intent(activity, SendKorrekturActivity::class.java)
        korrekturIntent.putExtra("nummer", plznr)
        startActivity(korrekturIntent)

    }

    /**
     * Called back by OsmAndHelper; it shows the install dialog through the activity's support
     * fragment manager.
     */
    override fun osmandMissing() {
        val fragment = OsmAndMissingDialogFragment()
        fragment.show(activity!!.getSupportFragmentManager(), null)

    }

    // Installiere Vorgang
    class OsmAndMissingDialogFragment : DialogFragment() {
        /**
         * Cancel has an empty handler, so AlertDialog simply dismisses. Install starts an Intent
         * carrying a market URI for the OsmAnd package.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(requireContext())
            builder.setView(R.layout.dialog_install_osm_and)
                // Add action buttons
                .setNegativeButton(
                    "Cancel"
                ) { dialog, id ->

                }
                .setPositiveButton("Install", { dialog, id ->
                    val intentOsmAnd = Intent()
                    intentOsmAnd.data = Uri.parse("market://details?id=net.osmand.plus")
                    startActivity(intentOsmAnd)
                    Log.e("TAG ", "Dialog kommt")
                })

            return builder.create()
        }
    }

    /**
     * newInstance sets only "plznr", so art stays null and the record is read from alledb.
     */
    companion object {
        const val CHANGE_PLACE_REQUEST = 1
        /**
         * Request code handed to OsmAndHelper in onCreateView.
         */
        const val REQUEST_OSMAND_API = 1001
        fun newInstance(nr: String): StellplatzDetailFragment {
            return StellplatzDetailFragment().apply { arguments = Bundle().apply { putString("plznr", nr) } }
        }
    }
}
