/*
 * Application subclass that keeps a static reference to itself, checks connectivity, sets up the
 * shared image loader and sends Google Analytics screen views. The static instance is set in
 * onCreate, so getInstance and getAppContext return null until then. Trackers are created on first
 * use and kept per TrackerName.
 */
package com.garvedor.crapps;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

public class MainApplication extends Application {
    /**
     * The property every tracker made by getTracker is created for.
     */
    private static final String PROPERTY_ID = "UA-00000000-1";

    private static MainApplication instance;

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * One tracker per name, filled lazily by getTracker and kept for the app's lifetime.
     */
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // The same object as getInstance, typed as a Context.
        return instance;
    }

    /**
     * True when the active network is connected. It says nothing about reaching the internet.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            // No connectivity service counts as offline.
            return false;
        }
        // Null when there is no default network, which also counts as offline.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Sets up the shared image loader once; later calls leave it as it is. Every displayImage
     * call keeps its images in memory and on disk.
     */
    public void initImageLoader() {
        com.nostra13.universalimageloader.core.ImageLoader imageLoader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // Built on the application context so the loader is not tied to any activity.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader.init(config);
        }
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        // The method is synchronized, so two threads asking at once still get the same tracker.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTrackers.put(trackerId, analytics.newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }

    public void sendScreenName(String name) {
        Tracker t = getTracker(TrackerName.APP_TRACKER);
        // The screen name stays set on the shared tracker and goes with later hits too.
        t.setScreenName(name);
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
