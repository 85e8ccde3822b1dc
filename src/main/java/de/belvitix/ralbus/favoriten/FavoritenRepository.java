/*
 * Reads, deletes and adds favorite places through DataBaseFavorit. Each call opens its own
 * DataBaseFavorit, so no database object is kept between calls.
 */
package de.belvitix.ralbus.favoriten;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import de.belvitix.ralbus.database.DataBaseFavorit;
import de.belvitix.ralbus.funktionen.Stellplatz;

import java.util.List;

public class FavoritenRepository {

    private Context CTX;

    FavoritenRepository(Context CTX) {
        this.CTX = CTX;
    }

    /**
     * Loads the whole list synchronously and wraps it in a new MutableLiveData on each call.
     * Because it uses setValue, it must run on the main thread.
     */
    MutableLiveData<List<Stellplatz>> getStellplaetze() {
        MutableLiveData<List<Stellplatz>> data = new MutableLiveData<>();
        DataBaseFavorit dataBaseFavorit = new DataBaseFavorit(CTX);
        List<Stellplatz> stellplatzList = dataBaseFavorit.getAllStellplaetze();
        data.setValue(stellplatzList);
        return data;
    }

    void loescheEintrag(int id) {
        DataBaseFavorit db = new DataBaseFavorit(CTX);
        db.deleteStellplatz(id);
    }

    void erstelleEintrag(Stellplatz stellplatz) {
        DataBaseFavorit db = new DataBaseFavorit(CTX);
        db.addStellplatz(stellplatz);
    }
}
