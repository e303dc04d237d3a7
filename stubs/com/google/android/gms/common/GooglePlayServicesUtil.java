// Stand-in for Google Play services' GooglePlayServicesUtil: looks for the services package on the
// device and offers a plain dialog when it is not there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reports SUCCESS whenever the services package is installed, at any version or state, where
 * Google's library can also report outdated or disabled services.
 */
public final class GooglePlayServicesUtil {
    static final String GMS_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message = errorCode == ConnectionResult.SERVICE_MISSING
                ? "Google Play services are missing on this device."
                : "Google Play services are not available on this device (error " + errorCode + ").";
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
