// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps, see
// SupportMapFragment).
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // The value is only stored; the text view shows no zoom controls either way.
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
