package de.belvitix.ralbus.detail_anzeige;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Sendet Anfragen ueber die osmand.api:// Schnittstelle an die OsmAnd-App. Ist keine App dafuer
 * installiert, wird der Listener benachrichtigt (die Detailseite bietet dann die Installation an).
 *
 */
public class OsmAndHelper {

    public interface OnOsmandMissingListener {
        void osmandMissing();
    }

    private final Activity activity;
    private final int requestCode;
    private final OnOsmandMissingListener listener;

    public OsmAndHelper(Activity activity, int requestCode, OnOsmandMissingListener listener) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    // Example: 48.1, 11.5, "Am See" sends "osmand.api://add_map_marker?lat=48.1&lon=11.5&name=Am%20See".
    public void addMapMarker(double lat, double lon, String name) {
        sendRequest(new Uri.Builder().scheme("osmand.api").authority("add_map_marker")
                .appendQueryParameter("lat", String.valueOf(lat))
                .appendQueryParameter("lon", String.valueOf(lon))
                .appendQueryParameter("name", name).build(), true);
    }

    // The answer comes back to the activity's onActivityResult with the request code. It always follows
    // addMapMarker, which has already told the listener when OsmAnd is missing, so it tells it nothing.
    public void getInfo() {
        sendRequest(Uri.parse("osmand.api://get_info"), false);
    }

    private void sendRequest(Uri uri, boolean missingMelden) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            if (missingMelden) listener.osmandMissing();
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
