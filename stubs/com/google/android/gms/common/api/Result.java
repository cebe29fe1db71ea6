/* Stand-in for Google Play services' call result (a sign-in service, not rebuilt here). */
package com.google.android.gms.common.api;

/**
 * Declares no getStatus(), unlike Play services' Result.
 */
public interface Result {
}
