/*
 * Shows the favourites held in FavoritenViewModel in a RecyclerView and opens them on a map.
 * onCreateView gets the view model from the host activity, calls init, and registers an observer
 * that rebuilds the list. It then builds the list once directly. Each rebuild creates a new
 * FavoritenAdapter from the current value of getStellplatzList, so the screen shows that snapshot
 * until the next emission. The floating button checks that there are favourites and picks the OSM
 * or Google map activity by the cb_online_karte preference.
 */
package de.belvitix.ralbus.favoriten

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.belvitix.ralbus.R
import de.belvitix.ralbus.funktionen.DividerItemDecoration
import de.belvitix.ralbus.funktionen.SpfUtil
import de.belvitix.ralbus.google_maps.GoogleUmgebungActivity
import de.belvitix.ralbus.openstreet.OsmUmgebungActivity
import kotlin.jvm.JvmStatic

class FavoritenFragment : Fragment() {

    /**
     * Set in onCreateView and read in starteKartenAnzeige; being lateinit, it must not be read
     * before the view has been created.
     */
    internal lateinit var prefs: SharedPreferences
    internal var recyclerView: RecyclerView? = null
    internal var fm: FragmentManager? = null

    internal var platz: String? = ""
    internal var su: SpfUtil? = null

    /**
     * Scoped to the host activity, so the same instance is shared with that activity and outlives
     * this fragment's view.
     */
    private var favoritenViewModel: FavoritenViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.content_umkreis, container, false)
        su = SpfUtil(activity)
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)

        fm = activity?.supportFragmentManager

        // activity!! throws if the fragment is not attached, so this only works while onCreateView
        // runs inside an activity.
        favoritenViewModel = ViewModelProviders.of(activity!!).get(FavoritenViewModel::class.java)
        // Called on every view creation, also when the view is recreated and ViewModelProviders
        // returns the existing instance.
        favoritenViewModel?.init(activity!!)
        // Any emission from mIsUpdating rebuilds the list, whether it is true, false or null. The
        // observer follows this view's lifecycle and goes with the view.
        favoritenViewModel!!.mIsUpdating().observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                initRecyclerView()
            }
        })
        // Initialize recycler view
        recyclerView = rootView.findViewById(R.id.recycler_view)
        // Builds the list directly, so it appears without waiting for mIsUpdating to emit.
        initRecyclerView()

        val karteStarten = rootView.findViewById(R.id.umk_map) as FloatingActionButton
        karteStarten.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                starteKartenAnzeige()
            }
        })

        return rootView
    }

    /**
     * Runs on first creation and on each mIsUpdating emission, and replaces the adapter, layout
     * manager and animator every time.
     */
    private fun initRecyclerView() {
        // Create adapter with the current list of favourites
        val adapter = FavoritenAdapter(fm, favoritenViewModel!!.getStellplatzList().value)
        // Tells RecyclerView that changes to the adapter's content do not change the
        // RecyclerView's own size.
        recyclerView?.setHasFixedSize(true)

        // Assign the layout manager
        val linearLayoutManager = LinearLayoutManager(activity!!.applicationContext)
        recyclerView?.setLayoutManager(linearLayoutManager)

        // Line divider, added once, as this runs again on every rebuild
        if (recyclerView?.itemDecorationCount == 0) recyclerView?.addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))

        // Add animator
        recyclerView?.setItemAnimator(DefaultItemAnimator())

        // Set last, after the layout manager and divider, so the first layout uses both.
        recyclerView?.setAdapter(adapter)
    }

    private fun starteKartenAnzeige() {
        // value!! throws if the list has never been set; an empty list shows the toast and starts
        // no activity.
        if (favoritenViewModel!!.getStellplatzList().value!!.size < 1)
            su!!.showToast("Leider keine Favoriten gefunden")
        else {
            // Without a stored value the default false applies, so the Google map is used.
            if (prefs.getBoolean("cb_online_karte", false)) {
                val kart_intent = Intent(activity, OsmUmgebungActivity::class.java)
                kart_intent.putExtra("db", "favoriten")
                // The OSM activity gets four extras (db, umk, lat, lon), while the Google one
                // below gets only art.
                kart_intent.putExtra("umk", 6.0)
                kart_intent.putExtra("lat", 0.0)
                kart_intent.putExtra("lon", 0.0)
                startActivity(kart_intent)
            } else {
                val kart_intent = Intent(activity, GoogleUmgebungActivity::class.java)
                kart_intent.putExtra("art", "favoriten")
                startActivity(kart_intent)
            }
        }

    }

    companion object {

        /**
         * Lets Java callers use FavoritenFragment.newInstance as a static method; it returns a new
         * fragment with no arguments set.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): FavoritenFragment {
            val fragment = FavoritenFragment()
            return fragment
        }
    }
}
