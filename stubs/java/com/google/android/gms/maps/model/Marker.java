// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps, see
// SupportMapFragment).
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
