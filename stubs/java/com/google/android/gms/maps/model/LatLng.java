// Stand-in for com.google.android.gms.maps.model.LatLng (play-services-maps: only androidx-era
// 17+ is served, and its SupportMapFragment cannot go into a support FragmentTransaction).
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
