/*
 * Stand-in for Google Play services' connection result (a sign-in service, not part of this
 * project); sign-in does not fail here, so none is made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
