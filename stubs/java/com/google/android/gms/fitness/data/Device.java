/*
 * Stand-in for Google Fit's Device: not the real library; it only reports the local device's model.
 */
package com.google.android.gms.fitness.data;

import android.content.Context;
import android.os.Build;

public final class Device {

    private Device() {}

    public static Device getLocalDevice(Context context) {
        return new Device();
    }

    public String getModel() {
        return Build.MODEL;
    }
}
