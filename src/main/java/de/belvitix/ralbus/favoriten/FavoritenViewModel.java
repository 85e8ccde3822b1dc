/*
 * Holds the favorites list for a screen and reloads it from FavoritenRepository after each delete
 * or add. Every operation sets mIsUpdating to true before the repository work and to false after
 * it.
 */
package de.belvitix.ralbus.favoriten;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import de.belvitix.ralbus.funktionen.Stellplatz;

import java.util.List;

public class FavoritenViewModel extends ViewModel {

    private MutableLiveData<List<Stellplatz>> mStellplatzList;
    // ist die DB im Update oder nicht
    private MutableLiveData<Boolean> mIsUpdating = new MutableLiveData<>();

    private FavoritenRepository mRepo;

    /**
     * init must run before getStellplatzList, which returns null until then.
     */
    public void init(Context ctx) {
        mIsUpdating.setValue(true);
        mRepo = new FavoritenRepository(ctx);
        mStellplatzList = mRepo.getStellplaetze();
        mIsUpdating.setValue(false);
    }

    public void delFavorit(Context ctx, int id) {
        mIsUpdating.setValue(true);
        mRepo = new FavoritenRepository(ctx);
        mRepo.loescheEintrag(id);
        // The reload swaps in a new LiveData object, so observers of the object that
        // getStellplatzList returned earlier do not get the new list. Callers must fetch it again.
        mStellplatzList = mRepo.getStellplaetze();
        mIsUpdating.setValue(false);
    }

    public boolean addFavorit(Context ctx, Stellplatz stellplatz) {
        mIsUpdating.setValue(true);
        mRepo = new FavoritenRepository(ctx);
        mRepo.erstelleEintrag(stellplatz);
        mStellplatzList = mRepo.getStellplaetze();
        mIsUpdating.setValue(false);
        // Returns true no matter what the repository did.
        return true;
    }

    public LiveData<Boolean> mIsUpdating() { return mIsUpdating;}
    public LiveData<List<Stellplatz>> getStellplatzList() {
        return mStellplatzList;
    }
}
