/*
 * Loads the Stellplatz list around a given position from DataBaseAlle once and exposes it
 * read-only as LiveData.
 */
package de.belvitix.ralbus.umgebungssuche

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import de.belvitix.ralbus.database.DataBaseAlle
import de.belvitix.ralbus.funktionen.Stellplatz

class UmgebungsViewModel : ViewModel() {

    val stellplatzList: LiveData<List<Stellplatz>>?
        get() = umgebungsList
    private var umgebungsList: MutableLiveData<List<Stellplatz>>? = null


    /**
     * Later calls return at once and ignore new coordinates; lat and lon must be non-null or the
     * !! throws.
     */
    fun init(context: Context, lat: Double?, lon: Double?) {

        if (this.umgebungsList != null) {
            return
        }
        val db = DataBaseAlle(context)
        val li = db.getUmgebungsList(lat!!, lon!!, 0.3)
        umgebungsList = MutableLiveData()
        umgebungsList!!.value = li

    }
}
