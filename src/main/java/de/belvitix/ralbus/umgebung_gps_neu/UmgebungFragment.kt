/*
 * Searches for places around the coordinates passed in through newInstance, within a radius chosen
 * on a seek bar and narrowed by amenity checkboxes. A click on the search button hides the button,
 * shows the spinner and starts downloadData. That method queries alleDb on a background thread,
 * filters the rows and stores the matches in umgDb. It then hands them to starteRecyclerView on
 * the UI thread, which sorts them, shows a toast with the count, binds the list and restores the
 * button. The map button opens either an OSM or a Google map activity, depending on a preference.
 */
package de.belvitix.ralbus.umgebung_gps_neu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.database.DataBaseUmgebung
import de.belvitix.ralbus.dialogs.DetailIconDialog
import de.belvitix.ralbus.dialogs.UmgebungKarteDialog
import de.belvitix.ralbus.funktionen.DividerItemDecoration
import de.belvitix.ralbus.funktionen.LoadingSpinner
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.funktionen.Stellplatz
import de.belvitix.ralbus.google_maps.GoogleUmgebungActivity
import de.belvitix.ralbus.openstreet.OsmUmgebungActivity
import java.util.Collections
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class UmgebungFragment : Fragment() {
    lateinit var alleDb: DataBaseAlle
    private lateinit var btnUmgebunssuche: Button
    /**
     * Stays 0.0, like lon, when the fragment was created without arguments.
     */
    internal var lat: Double = 0.toDouble()
    private lateinit var loadingSpinner: LoadingSpinner
    internal var lon: Double = 0.toDouble()
    lateinit var prefs: SharedPreferences
    private lateinit var recyclerView: RecyclerView
    lateinit var su: SpfUtil
    private lateinit var tvUmkreis: TextView
    lateinit var umgDb: DataBaseUmgebung
    /**
     * Replaced on the background thread by each search with the unfiltered query result.
     */
    var liste: List<Stellplatz> = emptyList()
    internal var TAG = "UmgebungFragment"
    /**
     * Seek bar progress divided by 100, so the default 0.3 matches the default umkreis of 30; it
     * is passed to getUmgebungsList and to startOsm.
     */
    internal var distance = 0.3
    internal var umkreis = 30
    internal var plaetze: ArrayList<Int> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are only present when the fragment came from newInstance; they are also
        // restored when the fragment is recreated.
        arguments?.let {
            lat = it.getDouble("lat")
            lon = it.getDouble("lon")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.content_umgebung_sp, container, false)
        // The database helpers and SpfUtil need a Context; the activity is attached while
        // onCreateView runs, so the !! holds here.
        su = SpfUtil(activity!!)
        alleDb = DataBaseAlle(activity!!)
        umgDb = DataBaseUmgebung(activity!!)
        val fabMap = view.findViewById<View>(R.id.fab_map) as FloatingActionButton
        recyclerView = view.findViewById<View>(R.id.rv_umgebung_sp_liste) as RecyclerView
        tvUmkreis = view.findViewById<View>(R.id.tv_umkreis) as TextView
        loadingSpinner = view.findViewById<View>(R.id.loading_spinner) as LoadingSpinner
        btnUmgebunssuche = view.findViewById<View>(R.id.btn_umgebungssuche) as Button

        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // Fixed text matching the default umkreis of 30 until the seek bar is first moved.
        tvUmkreis.text = "Suchradius 30 Km"
        view.findViewById<View>(R.id.btn_umgebungssuche).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The button stays hidden and the spinner shown until starteRecyclerView, which
                // runs on the UI thread after the background query finishes.
                btnUmgebunssuche.visibility = View.INVISIBLE
                plaetze.clear()
                // downloadData returns at once, and its uiThread block is posted to the main
                // thread, so it cannot run before this handler finishes; that is why calling
                // anzeigen afterwards still shows the spinner before stoppen hides it.
                downloadData()
                anzeigen()
                fabMap.show()
            }

        })



        (view.findViewById<View>(R.id.sb_umkreis) as SeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // Example: progress 45 gives distance 0.45 and a label showing 45.
                distance = i / 100.0
                umkreis = i
                tvUmkreis.text = getString(R.string.umgebung_activity_umgebung, umkreis.toString())
                Log.e(TAG, distance.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        fabMap.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@UmgebungFragment.startOsm()
            }

        })

        return view
    }

    fun stoppen() {
        loadingSpinner.visibility = View.GONE
    }

    fun anzeigen() {
        loadingSpinner.visibility = View.VISIBLE
    }

    fun downloadData() {
        // Everything up to uiThread runs off the main thread; the checkbox states are read at the
        // moment each entry is tested.
        doAsync {
            Log.d(TAG, "Async läuft")
            // Clearing first means umgDb holds only the entries of the latest search.
            umgDb.removeAll()
            val auswahlanzeige = ArrayList<Stellplatz>()
            Log.e(TAG, "Stelllätze in liste : ${liste.size}")
            liste = alleDb.getUmgebungsList(lat, lon, distance)
            Log.e("Eingabe : ", "Liste geändert : ${liste.size}")

            // Keep only the places that satisfy every checked filter
            for (i in liste.indices) {
                // An entry is kept unless some checked filter finds its field equal to "0";
                // unchecked filters never reject.
                var bool = true
                if (view!!.findViewById<CheckBox>(R.id.cb_strom_umg).isChecked && liste[i].strom == "0")
                    bool = false
                if (view!!.findViewById<CheckBox>(R.id.cb_wc_umg).isChecked && liste[i].toilette == "0")
                    bool = false
                if (view!!.findViewById<CheckBox>(R.id.cb_wasser_umg).isChecked && liste[i].wasser == "0")
                    bool = false
                if (view!!.findViewById<CheckBox>(R.id.cb_chemie_umg).isChecked && liste[i].ve == "0")
                    bool = false
                if (view!!.findViewById<CheckBox>(R.id.cb_hund_umg).isChecked && liste[i].hunde == "0")
                    bool = false
                if (view!!.findViewById<CheckBox>(R.id.cb_dusche_umg).isChecked && liste[i].dusche == "0")
                    bool = false
                if (view!!.findViewById<CheckBox>(R.id.cb_wohnwagen_umg).isChecked && liste[i].wohnwagen == "0")
                    bool = false
                if (view!!.findViewById<CheckBox>(R.id.cb_wlan_umg).isChecked && liste[i].internet == "0")
                    bool = false
                // With the price switch on, a price above 5 rejects the entry, so "7.5" is dropped
                // and "4" is kept. If the text does not parse as a Double, an Int parse is tried,
                // and if that also fails the entry stays and its nummer is logged.
                if (view!!.findViewById<CheckBox>(R.id.sw_preis_umg).isChecked)
                    try {
                        if (java.lang.Double.parseDouble(liste[i].preis) > 5)
                            bool = false
                    } catch (e: Exception) {
                        try {
                            if (Integer.parseInt(liste[i].preis) > 5)
                                bool = false
                        } catch (e2: Exception) {
                            Log.e(TAG, "${liste[i].nummer} Fehler!")
                        }

                    }

                // Each match goes both to the list shown on screen and to umgDb.
                if (bool) {
                    auswahlanzeige.add(liste[i])
                    umgDb.addStellplatz(liste[i])
                }
            }

            uiThread {
                Log.e(TAG, "Stelllätze in auswahl : ${auswahlanzeige.size}")
                starteRecyclerView(auswahlanzeige)
            }
        }
    }

    fun starteRecyclerView(auswahlanzeige: ArrayList<Stellplatz>) {
        Log.e(TAG, "Anzeige!")
        // An empty result gives a centred toast; otherwise the count is shown near the bottom, and
        // in both cases the list is rebound so old results disappear.
        if (auswahlanzeige.size < 1) {
            Log.e(TAG, "Keine Stellplätze gefunden")
            val toast = Toast(activity)
            createToast(toast, activity!!, "Keine Stellplätze gefunden!", Gravity.CENTER, 0, "#ff3ea836", R.drawable.ic_action_info)
        } else {
            // The order comes from Stellplatz's own compareTo.
            Collections.sort(auswahlanzeige)
            val toast = Toast(activity)
            createToast(toast, activity!!, "${auswahlanzeige.size} Stellplätze gefunden!", Gravity.BOTTOM, 0, "#ff3ea836", R.drawable.ic_action_info)
        }
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity!!.applicationContext)
        // Searches reuse the same RecyclerView, so the check keeps dividers from stacking up on
        // every search.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(DividerItemDecoration(activity!!, LinearLayoutManager.VERTICAL))
        recyclerView.itemAnimator = DefaultItemAnimator()
        // A new adapter is created for each search rather than updating the old one.
        recyclerView.adapter = UmgebungsAdapter(auswahlanzeige)
        // Ends the loading state begun in the click handler, and the next lines make the search
        // button usable again.
        this.stoppen()
        val buton = view!!.findViewById<View>(R.id.btn_umgebungssuche) as Button
        buton.visibility = View.VISIBLE
    }


    private fun showKarteDialog() {
        val fm = activity!!.supportFragmentManager
        val editNameDialogFragment = UmgebungKarteDialog()
        editNameDialogFragment.show(fm, "fragment_edit_name")
    }

    private fun showKartePictogramm() {
        val fm = activity!!.supportFragmentManager
        val editNameDialogFragment = DetailIconDialog()
        editNameDialogFragment.show(fm, "fragment_edit_name")
    }

    private fun startOsm() {
        val distance: Double

        // Turns the radius into the "umk" extra: below 0.2 gives 12.0, above 0.5 gives 8.0,
        // anything from 0.2 to 0.5 gives 10.0. For example, the default 0.3 gives 10.0.
        distance = if (this.distance < 0.2)
            12.0
        else if (this.distance > 0.5)
            8.0
        else
            10.0

        // When cb_online_karte is set, the OSM activity receives the coordinates and the derived
        // value; the Google activity gets only the "art" extra.
        if (prefs.getBoolean("cb_online_karte", false)) {
            val intent = Intent(activity, OsmUmgebungActivity::class.java)
            intent.putExtra("db", "umgebung")
            intent.putExtra("umk", distance)
            intent.putExtra("lat", lat)
            intent.putExtra("lon", lon)
            startActivity(intent)
        } else {
            val intent = Intent(activity, GoogleUmgebungActivity::class.java)
            intent.putExtra("art", "umgebung")
            startActivity(intent)
        }

    }

    /**
     * context must be an Activity because of the cast below; the colour string uses
     * Color.parseColor's #AARRGGBB form, as in "#ff3ea836".
     */
    fun createToast(toast: Toast, context: Context, message: String, gravity: Int, duration: Int, backgroucolor: String, imagebackgroud: Int) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.custom_toast,
                (context as Activity).findViewById<ViewGroup>(R.id.custom_toast_container))
        val text = layout.findViewById<TextView>(R.id.tv_message)
        text.text = message
        layout.setBackgroundColor(Color.parseColor(backgroucolor))
        val view = layout.findViewById<ImageView>(R.id.iv_image)
        val image = view.findViewById<ImageView>(R.id.iv_image)
        image.setImageResource(imagebackgroud)

        // Places the toast at the requested gravity, shifted 100 pixels vertically.
        toast.setGravity(gravity, 0, 100)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = layout
        toast.show()
    }

    companion object {

        /**
         * Keeping the coordinates in the arguments Bundle lets onCreate read them again after the
         * system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(lat: Double, lon: Double): UmgebungFragment {
            val fragment = UmgebungFragment()
            val args = Bundle()
            args.putDouble("lat", lat)
            args.putDouble("lon", lon)

            fragment.arguments = args
            return fragment
        }
    }
}
