// Stand-in for Google Play services' availability check (Play services are not rebuilt): this
// device has them, unless a test's own call says otherwise.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int availability = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        // Only SERVICE_MISSING counts as recoverable here, while Play services also treats
        // SERVICE_INVALID as recoverable.
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + errorCode).create();
    }
}
