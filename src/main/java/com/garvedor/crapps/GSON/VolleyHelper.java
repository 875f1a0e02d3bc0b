/*
 * Lazily builds one Volley request queue for the whole process and adds requests to it.
 */
package com.garvedor.crapps.GSON;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single request queue, built on the application context.
 */
public class VolleyHelper {
    private static VolleyHelper mInstance;
    private final RequestQueue mRequestQueue;

    private VolleyHelper(Context context) {
        Context appContext = context.getApplicationContext();
        // Falls back to the given context when it reports no application context, so a queue is
        // still built.
        mRequestQueue = Volley.newRequestQueue(appContext != null ? appContext : context);
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        // Only the first caller's context is used; later ones are ignored.
        if (mInstance == null) {
            mInstance = new VolleyHelper(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
