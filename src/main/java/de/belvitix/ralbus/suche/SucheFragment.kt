/*
 * Searches a locally stored list of Stellplatz records and shows the matches in a RecyclerView.
 * Tapping the search button checks the input, hides the keyboard and shows the spinner.
 * downloadData then runs on a background thread with Anko doAsync, fills the shared liste field
 * from DataBaseAlle when needed, and filters it by the text field, the mode switch and checkbox,
 * and the amenity boxes. starteRecyclerView gets the result on the UI thread, reports the count in
 * a custom toast, rebuilds the list display and hides the spinner. The mode listeners only change
 * the input hint, because the filter reads the widget states when the search runs.
 */
package de.belvitix.ralbus.suche

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import de.belvitix.ralbus.R
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.database.DataBaseUmgebung
import de.belvitix.ralbus.funktionen.DividerItemDecoration
import de.belvitix.ralbus.funktionen.LoadingSpinner
import de.belvitix.ralbus.funktionen.Stellplatz

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Suche nach Stellplätzen
 */


class SucheFragment : Fragment() {

    /**
     * Factory used to create the fragment without arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance() = SucheFragment()
    }

    /**
     * Set in onCreateView, so starteRecyclerView must only run after the view has been created.
     */
    lateinit var recyclerView: RecyclerView
    internal var TAG = javaClass.simpleName // Tag für Logcat
    lateinit var alleDb: DataBaseAlle
    var umgebung: DataBaseUmgebung? = null
    /**
     * Cached result of the last database load, shared between searches and replaced on the
     * background thread; it starts empty, so the first search always reads the database.
     */
    var liste: List<Stellplatz> = kotlin.collections.listOf()

    /**
     * erstellt Datenbankobjekt
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // alleDb is created here, before any view exists, so it is ready when the first search
        // starts.
        super.onCreate(savedInstanceState)
        /**
         * Datebank
         */
        alleDb = DataBaseAlle(activity)

    }

   /**
     * Initialisiern von allen Elementen der Layout Oberfläche
     */
    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // The container is passed only for layout parameters; with false the fragment machinery
        // attaches the view itself.
        val rootview = inflater.inflate(R.layout.content_suche_sp, container, false)
        recyclerView = rootview.findViewById<RecyclerView>(R.id.rv_suche_sp_liste)

        //onClickListener auf allen Elementen
        val btn = rootview.findViewById<Button>(R.id.btn_suche)
        btn.setOnClickListener {
            // Inside the click handler the fragment's view is the rootview returned below.
            var eingabe = view!!.findViewById<EditText>(R.id.et_auswahl)
            // Input of at most two characters is rejected unless number mode is on, so "ab" shows
            // the snackbar while "7" with cb_nr checked starts a search.
            if(eingabe.text.toString().length <= 2 && !(rootview.findViewById<CheckBox>(R.id.cb_nr)).isChecked){
                Snackbar.make(rootview, "Suchbegriff zu kurz! ", Snackbar.LENGTH_LONG) .setAction("Action", null).show()
            }else{
                Log.d(TAG,"Klick suchen")
                // Order matters here: the keyboard is hidden and the spinner shown on the UI
                // thread before the background search, and the spinner is only hidden again in
                // starteRecyclerView.
                hideKeyboard()
                anzeigen()
                downloadData()
            }
        }

        // Switching to location mode only changes the hint; the mode itself is read from the
        // switch during the search.
        val sw_ort = rootview.findViewById<Switch>(R.id.sw_orte)
        sw_ort.setOnClickListener {
            var sw = rootview.findViewById<Switch>(R.id.sw_orte)
        if (sw.isChecked) {
            var eingabe = rootview.findViewById<EditText>(R.id.et_auswahl)
            eingabe.hint = "Ort/Plz"
        } else {
            var eingabe = rootview.findViewById<EditText>(R.id.et_auswahl)
            eingabe.hint = "Name/Ort"
        }
            Log.e(TAG,"klick")
        }

        // Number mode does not clear the location switch, but during the search cb_nr is checked
        // first and so takes priority over sw_orte.
        val cb_nr= rootview.findViewById<CheckBox>(R.id.cb_nr)
        cb_nr.setOnClickListener {

            if ((rootview.findViewById<CheckBox>(R.id.cb_nr)).isChecked) {
                var eingabe =rootview. findViewById<EditText>(R.id.et_auswahl)

                eingabe.hint = "Platznummer"
            } else {
                var eingabe = rootview.findViewById<EditText>(R.id.et_auswahl)
                eingabe.hint = "Name/Ort"
            }
        }
        return rootview;
    }

    /**
     * stoppt Fortschrittsrad
     */
    fun stoppen() {
        // Requires the fragment view to exist, because view!! throws once the view has been
        // destroyed.
        val progressBar = view!!.findViewById<LoadingSpinner>(R.id.loading_spinner)
        progressBar.visibility = View.GONE
    }

    /**
     * startet Foschrittsrad
     */
    fun anzeigen() {
        val progressBar = view!!.findViewById<LoadingSpinner>(R.id.loading_spinner)
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Tastatur ausblenden
     */
    fun hideKeyboard() {
       // currentFocus is null when no view has focus, and then there is no window token to hide
       // the keyboard from.
       val view =  activity!!.currentFocus
        if (view != null) {
            val imm =activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Suche nach Daten
     */
    fun downloadData() {

        // Asynctask
        doAsync {
            Log.d(TAG, "Async läuft")
            // Matches are collected in a local list off the UI thread and handed to the UI only
            // once the loop has finished.
            val auswahlanzeige = ArrayList<Stellplatz>()

            // With fewer than 500 cached entries the list is reloaded from the database; a larger
            // cached list is reused by later searches without touching the database.
            if (liste.size < 500) {
                liste = alleDb.allStellplaetze
                Log.e("Eingabe : ", "Neue Liste erstellt : " + liste.size.toString())
            }
            /**
             * durchsucht die gespeicherte Liste
             */
            if (liste.size > 500) {
                // The loop only runs when the list holds more than 500 entries; otherwise
                // auswahlanzeige stays empty. The search text is read and trimmed on the
                // background thread.
                val eingabe = view!!.findViewById<EditText>(R.id.et_auswahl).text.toString().trim()
                Log.e("Eingabe : ", eingabe)

                /**
                 * Hauptschleife der Suche
                 */
                for (i in liste.indices) {

                    // Wenn Zahl
                    if ((view!!.findViewById<CheckBox>(R.id.cb_nr)).isChecked)
                    {
                        // toIntOrNull guards the parse, so " 42 " matches nummer 42 while "4a"
                        // matches no entry.
                        if (eingabe.trim().toIntOrNull() != null && liste[i].nummer == eingabe.trim().toInt()) {
                            auswahlanzeige.add(liste[i])
                        }
                    }
                    // Wenn Ort / Plz
                    else if (view!!.findViewById<Switch>(R.id.sw_orte).isChecked) {
                        // Location mode keeps an entry if ort contains the text, ignoring case, or
                        // plz contains it as typed; for example, "803" matches plz "80331".
                        if (!liste[i].ort.contains(eingabe, true) && !liste[i].plz.contains(eingabe, false)) {
                            continue
                        }
                        // Each checked amenity box drops entries whose field is exactly "0"; any
                        // other value, even an empty string, passes.
                        var checked = true
                        if ((view!!.findViewById<CheckBox>(R.id.cb_strom)).isChecked && liste[i].strom == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_wc)).isChecked && liste[i].toilette == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_wasser)).isChecked && liste[i].wasser == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_chemie)).isChecked && liste[i].ve == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_hund)).isChecked && liste[i].hunde == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_dusche)).isChecked && liste[i].dusche == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_wohnwagen)).isChecked && liste[i].wohnwagen == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_wlan)).isChecked && liste[i].internet == "0") checked = false
                        // With the price switch on, entries priced above 5 are dropped, so "4.50"
                        // passes and "7" is removed. If the price cannot be parsed as a Double,
                        // Int is tried next, and if that also throws the entry is logged and kept.
                        if ((view!!.findViewById<Switch>(R.id.sw_preis)).isChecked) {
                            try {
                                if (liste[i].preis.toDouble() > 5) {
                                    checked = false
                                }
                            } catch (e: Exception) {
                                try {
                                    if (liste[i].preis.toInt() > 5) {
                                        checked = false
                                    }
                                } catch (e: Exception) {
                                    Log.e(TAG, liste[i].name + " Fehler!")
                                }

                            }
                        }
                        if (checked) {
                            auswahlanzeige.add(liste[i])
                        }
                    }
                    //Wenn Name
                    else {
                        // Name mode joins name and ort with no separator before the
                        // case-insensitive search, so name "Seeblick" with ort "Berg" also matches
                        // "blickBe".
                        if (!(liste[i].name + liste[i].ort).trim().contains(eingabe, true)) {
                            continue
                        }
                        // The same amenity and price checks as in the location branch follow.
                        var checked = true
                        if ((view!!.findViewById<CheckBox>(R.id.cb_strom)).isChecked && liste[i].strom == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_wc)).isChecked && liste[i].toilette == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_wasser)).isChecked && liste[i].wasser == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_chemie)).isChecked && liste[i].ve == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_hund)).isChecked && liste[i].hunde == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_dusche)).isChecked && liste[i].dusche == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_wohnwagen)).isChecked && liste[i].wohnwagen == "0") checked = false
                        if ((view!!.findViewById<CheckBox>(R.id.cb_wlan)).isChecked && liste[i].internet == "0") checked = false
                        if ((view!!.findViewById<Switch>(R.id.sw_preis)).isChecked) {
                            try {
                                if (liste[i].preis.toDouble() > 5) {
                                    checked = false
                                }
                            } catch (e: Exception) {
                                try {
                                    if (liste[i].preis.toInt() > 5) {
                                        checked = false
                                    }
                                } catch (e: Exception) {
                                    Log.e(TAG, liste[i].name + " Fehler!")
                                }

                            }
                        }
                        if (checked) auswahlanzeige.add(liste[i])
                    }
                }}

            // Ausgabe im RecylcerView
            uiThread {
                // RecyclerView and toast work must happen on the main thread, so the result is
                // passed back here.
                starteRecyclerView(auswahlanzeige)
            }
        }
    }

    /**
     * Liste im RecyclerView
     */
    fun starteRecyclerView(auswahlanzeige: ArrayList<Stellplatz>) {
        // An empty result shows a centered toast, and any other count is shown at the bottom; in
        // both cases the adapter below is replaced, so earlier results are cleared.
        if (auswahlanzeige.size < 1) {
            Log.e(TAG, "Keine Stellplätze gefunden")
            Toast(activity).createToast(activity!!, "Keine Stellplätze gefunden!", Gravity.CENTER, Toast.LENGTH_SHORT, "#ff3ea836", R.drawable.ic_action_info)
        } else {
            Log.e(TAG, "Anzeige!")
            Toast(activity).createToast(activity!!, auswahlanzeige.size.toString() + " Stellplätze gefunden!", Gravity.BOTTOM, Toast.LENGTH_SHORT, "#ff3ea836", R.drawable.ic_action_info)
        }

    // Ausgabe Liste
            recyclerView.setHasFixedSize(true)
            // The layout manager and animator are created again on every search. The divider is
            // only added when no decoration exists yet, so repeated searches do not stack
            // dividers.
            val layoutManager = LinearLayoutManager(activity!!.applicationContext)
            recyclerView.layoutManager = layoutManager
            if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(DividerItemDecoration(activity!!, LinearLayoutManager.VERTICAL))
            recyclerView.itemAnimator = DefaultItemAnimator()
            // Each search gets a new adapter instead of updating the old one.
            recyclerView.adapter = StellplatzAdapter(auswahlanzeige)

    // stoppe Fortschrittsrad
            stoppen()
        }


    /**
     * Aktualisierung onConfigurationChanged
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only delegates to the base class; no state is rebuilt here.
        super.onConfigurationChanged(newConfig)
    }


    /**
     * erstellt Toast
     */
    fun Toast.createToast(context: Context, message: String, gravity: Int, duration: Int, backgroucolor: String, imagebackgroud: Int) {
        // Extension on Toast that swaps in the custom_toast layout; the context is cast to
        // Activity, so callers must pass an Activity.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.custom_toast,
                (context as Activity).findViewById<ViewGroup>(R.id.custom_toast_container))

        // set a message
        val text = layout.findViewById(R.id.tv_message) as TextView
        // The message, the parsed background color string and the icon resource are applied to the
        // inflated layout before it is set on the toast.
        text.text = message

        //set backgroundColor
        layout.setBackgroundColor(Color.parseColor(backgroucolor))//Änderung der Hintergrundfarbe

        //set icon
        val image = layout.findViewById(R.id.iv_image) as View
        (image.findViewById(R.id.iv_image) as ImageView).setImageResource(imagebackgroud)

        // The caller's gravity is combined with a fixed vertical offset of 100 pixels.
        this.setGravity(gravity, 0, 100) //allignment!
        this.duration = Toast.LENGTH_SHORT //duration
        // The custom layout replaces the toast's default view before it is shown.
        this.view = layout //layout
        this.show()
    }


}
