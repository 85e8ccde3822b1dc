package de.belvitix.ralbus.funktionen;

import android.content.Context;

/**
 * Trennlinie zwischen den Eintraegen der Listen (RecyclerView), mit dem Divider des Themes
 *
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    // orientation: LinearLayoutManager.VERTICAL (1) oder HORIZONTAL (0)
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
