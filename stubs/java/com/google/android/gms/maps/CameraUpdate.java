/*
 * Stand-in for Google Maps' CameraUpdate: not the real library; it holds a camera target or a
 * zoom level, which GoogleMap.moveCamera remembers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /** Null when this update does not move the target. */
    final LatLng target;
    /** Null when this update does not change the zoom. */
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
