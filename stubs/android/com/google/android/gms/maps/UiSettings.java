// Stand-in for Google Play services maps' UiSettings (not served): keeps the flags the app sets.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomControlsEnabled = false;
    private boolean compassEnabled = false;

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }
}
