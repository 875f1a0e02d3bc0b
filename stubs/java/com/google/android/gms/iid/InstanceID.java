/*
 * Stand-in for Instance ID's InstanceID: not the real library; no server hands out tokens. A token
 * is a random UUID made on the first request and kept in the app's SharedPreferences ("instance_id")
 * until deleteToken removes it.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS_NAME = "instance_id";
    private static InstanceID sInstance;

    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras)
            throws IOException {
        String key = key(authorizedEntity, scope);
        String token = mPrefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPrefs.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        mPrefs.edit().remove(key(authorizedEntity, scope)).commit();
    }

    private static String key(String authorizedEntity, String scope) {
        return "token|" + authorizedEntity + "|" + scope;
    }
}
