/*
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging: not the real library; only the scope
 * used when asking InstanceID for a token.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
