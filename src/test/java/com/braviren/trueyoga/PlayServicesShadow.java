package com.braviren.trueyoga;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays a phone that has Google Play services, or, with available set to false, one that lacks
 * them.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {

    public static boolean available = true;

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
