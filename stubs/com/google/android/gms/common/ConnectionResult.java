/*
 * Stand-in for Google Play services' connection failure (a sign-in service, not rebuilt here):
 * the resolution the user can be sent to.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Carries no error code, unlike Play services' ConnectionResult.
 */
public final class ConnectionResult {

    private final PendingIntent resolution;

    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
