/*
 * Stand-in for Google Maps' Marker: not the real library; a pin kept by the stand-in GoogleMap and
 * shown there as one tappable row of its marker list.
 */
package com.google.android.gms.maps.model;

import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.widget.TextView;

public final class Marker {
    private final String mId;
    private final LatLng mPosition;
    private final String mTitle;
    private final Runnable mOnChange;
    private BitmapDescriptor mIcon;

    /**
     * Made by GoogleMap.addMarker. onChange is run when the marker's look changes, so the map can
     * draw its rows again.
     */
    public Marker(String id, MarkerOptions options, Runnable onChange) {
        mId = id;
        mPosition = options.position;
        mTitle = options.title;
        mOnChange = onChange;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        if (mOnChange != null) {
            mOnChange.run();
        }
    }

    /**
     * Fills the map list's row for this marker: the title (the position when there is none), the
     * icon on the left, and the title as content description and tag so the row can be found.
     */
    public void drawRow(TextView row) {
        String text = mTitle;
        if (text == null && mPosition != null) {
            text = mPosition.latitude + ", " + mPosition.longitude;
        }
        row.setText(text);
        row.setContentDescription(mTitle);
        row.setTag(mTitle);
        if (mIcon != null && mIcon.bitmap != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(
                    new BitmapDrawable(row.getResources(), mIcon.bitmap), null, null, null);
            row.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8, row.getResources().getDisplayMetrics()));
        }
    }
}
