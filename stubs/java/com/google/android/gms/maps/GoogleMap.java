/*
 * Stand-in for Google Maps' GoogleMap: not the real library; no map is drawn. It keeps the markers
 * added and shows them in the list view of its SupportMapFragment, one tappable row per marker;
 * tapping a row fires the info-window click listener with that marker. Camera, padding and
 * my-location calls are accepted and remembered.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            drawRows();
        }
    };
    private int mNextMarkerId;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMyLocationChangeListener mMyLocationChangeListener;
    private boolean mMyLocationEnabled;
    private final int[] mPadding = new int[4];
    private LatLng mCameraTarget;
    private float mCameraZoom;
    /** The list the markers are shown in, while the fragment has a view. */
    private LinearLayout mList;

    GoogleMap() {}

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options, mRedraw);
        mMarkers.add(marker);
        drawRows();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        drawRows();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            mCameraTarget = update.target;
        }
        if (update.zoom != null) {
            mCameraZoom = update.zoom;
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationChangeListener = listener;
    }

    /** Called by SupportMapFragment when its view is made (a list) or destroyed (null). */
    void setList(LinearLayout list) {
        mList = list;
        drawRows();
    }

    private void drawRows() {
        if (mList == null) {
            return;
        }
        mList.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                mList.getResources().getDisplayMetrics());
        for (final Marker marker : mMarkers) {
            TextView row = new TextView(mList.getContext());
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            marker.drawRow(row);
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInfoWindowClickListener != null) {
                        mInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            mList.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
