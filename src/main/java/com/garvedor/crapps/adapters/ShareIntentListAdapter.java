/*
 * Shows a list of share targets, one row per label, each with the label text and a matching logo.
 * getItem and getView read positions from the adapter's own reference to the label list.
 */
package com.garvedor.crapps.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvedor.crapps.R;

import java.util.List;

public class ShareIntentListAdapter extends ArrayAdapter {
    List<String> items = null;
    Activity context;
    boolean[] arrows;
    int layoutId;

    public ShareIntentListAdapter(Activity context, int layoutId, List<String> items) {
        super(context, layoutId, items);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public View getView(int pos, View child, ViewGroup parent) {
        View row;
        // A new row is inflated from layoutId on every call, and the layout needs share_title and
        // logo views or the lookups below return null.
        row = context.getLayoutInflater().inflate(layoutId, null);
        TextView label = (TextView) row.findViewById(R.id.share_title);
        label.setText(items.get(pos));
        ImageView logo = (ImageView) row.findViewById(R.id.logo);
        // Labels match ignoring case, so Facebook and FACEBOOK both get the facebook logo; an
        // unmatched label keeps whatever image the layout gives logo.
        if (items.get(pos).equalsIgnoreCase("facebook")) {
            logo.setImageResource(R.drawable.facebook);
        } else if (items.get(pos).equalsIgnoreCase("twitter")) {
            logo.setImageResource(R.drawable.twitter);
        } else if (items.get(pos).equalsIgnoreCase("message")) {
            logo.setImageResource(R.drawable.messaging);
        } else if (items.get(pos).equalsIgnoreCase("email")) {
            logo.setImageResource(R.drawable.email);
        } else if (items.get(pos).equalsIgnoreCase("linkedin")) {
            logo.setImageResource(R.drawable.linkedin);
        } else if (items.get(pos).equalsIgnoreCase("pinterest")) {
            logo.setImageResource(R.drawable.pinterest);
        }

        return (row);
    }
}
