/*
 * Asks the user to confirm deleting one favorite, whose number arrives in the arguments under
 * "key" as set by the adapter's long press. The delete button passes that number to the
 * activity-scoped FavoritenViewModel. The dialog then closes whether or not the delete worked,
 * while the cancel button only closes it.
 */
package de.belvitix.ralbus.favoriten;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.belvitix.ralbus.R;

public class LoeschneDialog extends DialogFragment {

    private final String TAG = LoeschneDialog.class.getSimpleName();

    Button loeschen, abbrechen;

    public LoeschneDialog() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        final View view = inf.inflate(R.layout.loesche_dialog, container);
        // The dialog must be shown with arguments; if "key" is absent, getInt returns 0.
        final int myValue = this.getArguments().getInt("key");

        loeschen = (Button) view.findViewById(R.id.btnLoeschen);
        abbrechen = (Button) view.findViewById(R.id.btnAbbrechen);

        getDialog().setTitle("Löschen bestätigen!");

        TextView info = (TextView) view.findViewById(R.id.info_loeschen);
        info.setText(R.string.loeschen_dialog);

        abbrechen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });
        loeschen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // myValue is final so the anonymous listener can capture the number read when the
                // view was created.
                deleteItem(myValue);
                Log.e("Dialog", "lösche : "+myValue);
            }
        });
        return view;
    }

    private void deleteItem(int myValue) {
        try {
            FragmentActivity fragmentActivity = getActivity();
            assert fragmentActivity != null;
            // Scoping the ViewModel to the activity returns the same instance that the favorites
            // screen holds, so the delete and the reload happen on that instance.
            FavoritenViewModel mFavoritenViewModel = ViewModelProviders
                    .of(fragmentActivity).get(FavoritenViewModel.class);
            mFavoritenViewModel.delFavorit(getActivity(), myValue);
        } catch (Exception e) {
            // Any exception is only logged and reported in a long toast. The delete is not
            // retried.
            Log.e(TAG, e.toString());
            Toast.makeText(getDialog().getContext(), "Fehler! Platz nicht gelöscht", Toast.LENGTH_LONG).show();
        } finally {
            // Runs after both success and failure, so the dialog closes in either case.
            getDialog().cancel();
            Log.e(TAG, "finally");
        }
    }
}
