/* Stand-in for Google Play services' result callback (a sign-in service, not rebuilt here). */
package com.google.android.gms.common.api;

/**
 * Not generic, unlike Play services' ResultCallback.
 */
public interface ResultCallback {
    void onResult(Result result);
}
