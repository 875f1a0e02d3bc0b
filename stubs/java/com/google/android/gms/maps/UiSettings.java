/*
 * Stand-in for Google Maps' UiSettings: not the real library; it remembers the settings made, which
 * the stand-in map list does not use.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mMyLocationButtonEnabled = true;

    UiSettings() {}

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
