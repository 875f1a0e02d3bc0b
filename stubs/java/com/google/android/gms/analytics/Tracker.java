/*
 * Stand-in for Google Analytics' Tracker: not the real library; nothing is sent anywhere. Each hit
 * is written to the log (tag "Analytics") with the current screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String mScreenName;

    Tracker() {}

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("Analytics", "screen=" + mScreenName + " hit=" + params);
    }
}
