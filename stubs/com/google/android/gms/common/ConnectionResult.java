// Stand-in for Google Play services' result codes (Play services are not rebuilt).
package com.google.android.gms.common;

/**
 * Holds only three of Play services' result codes, with the same values; the real class also has
 * resolution and other members.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_INVALID = 9;
}
