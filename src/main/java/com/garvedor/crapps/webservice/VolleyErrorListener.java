/*
 * Handles a failed Volley request by closing an optional progress dialog and then showing a
 * generic download error alert built from string resources. The VolleyError itself does not shape
 * the message.
 */
package com.garvedor.crapps.webservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvedor.crapps.R;

public class VolleyErrorListener implements Response.ErrorListener {
    private final Context mContext;
    private final Dialog mDialog;

    public VolleyErrorListener(Context context, Dialog dialog) {
        mContext = context;
        mDialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null dialog is allowed, and dismiss is called only while the dialog is showing.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        // The message is the dialog_error_during format string filled with the
        // dialog_during_download text. It shows on mContext, so that context must be able to host
        // a dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.dialog_error_title))
                .setMessage(String.format(
                        mContext.getString(R.string.dialog_error_during),
                        mContext.getString(R.string.dialog_during_download)
                ))
                .show();
    }
}
