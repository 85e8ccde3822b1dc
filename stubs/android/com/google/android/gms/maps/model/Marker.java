// Stand-in for Google Play services maps' Marker (not served): id, position and icon of a marker on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(String id, LatLng position, BitmapDescriptor icon) {
        this.id = id;
        this.position = position;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
