/*
 * Shows one location on an embedded map. The view is inflated, a child SupportMapFragment is
 * created once and placed into the map container, and when the map finishes loading in the
 * background it drops a marker at the coordinates passed as arguments and zooms in on them.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMapFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so the inflater below can use the host's
     * context.
     */
    private Context context;
    /**
     * Kept across view recreations, so the map fragment and its ready callback are created only
     * once per instance of this fragment.
     */
    private SupportMapFragment mapFragment;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = LayoutInflater.from(context).inflate(R.layout.fragment_google_maps, container, false);

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();


            // The callback runs later, once the map is ready, so the arguments are read at that
            // point rather than here; a missing key reads as 0 through Bundle.getFloat.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {

                    /*Load Latitude and Longitude from the fragment arguments*/
                    LatLng location = new LatLng(getArguments().getFloat("Latitude"),
                            getArguments().getFloat("Longitude"));

                    googleMap.addMarker(new MarkerOptions().position(location));
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(location));
                    // moveCamera jumps straight to the location at zoom level 15.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15.0f));

                    //Adjust the camera zoom
                    googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                    // This last step animates to level 15 over 2000 ms; passing null as the
                    // callback means nothing is told when the animation finishes or is cancelled.
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f), 2000, null);

                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                }
            });

        }
        // Runs on every view creation, so the kept map fragment is put back into the R.id.map
        // container of the newly inflated layout; commit() applies the change after this method
        // returns.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();

        return v;
    }
}
