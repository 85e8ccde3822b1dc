package de.belvitix.ralbus.funktionen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Drehender Ladekreis, den die Suchmasken waehrend der Suche sichtbar schalten
 *
 */
public class LoadingSpinner extends ProgressBar {

    // Wird aus dem Layout (loading_spinner) aufgeblasen
    public LoadingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
