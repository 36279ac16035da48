// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps, see
// SupportMapFragment): keeps the markers and the camera's target and zoom, and shows them as
// text in the map fragment's plain view. Camera animations end at once.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final TextView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
        // Zoom is not clamped here, so repeated zoomIn keeps climbing. A real map holds zoom
        // within its minimum and maximum.
        cameraZoom += update.zoomBy;
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        // onFinish runs before this method returns, not after an animation as on a real map.
        if (callback != null) {
            callback.onFinish();
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map at ").append(cameraTarget.latitude).append(", ")
                .append(cameraTarget.longitude).append(" zoom ").append(cameraZoom);
        for (Marker marker : markers) {
            text.append("\nMarker at ").append(marker.getPosition().latitude).append(", ")
                    .append(marker.getPosition().longitude);
        }
        view.setText(text);
    }
}
