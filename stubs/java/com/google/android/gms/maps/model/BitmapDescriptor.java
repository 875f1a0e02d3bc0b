/*
 * Stand-in for Google Maps' BitmapDescriptor: not the real library; it only keeps the bitmap of a
 * marker icon, which the stand-in map list shows next to the marker's title.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
