/*
 * Stand-in for the Google games sample helper BaseGameUtils (part of a game service's samples, not
 * of this project): it shows the sign-in error to the player.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class BaseGameUtils {
    private BaseGameUtils() {}

    /** There is no resolution to start here: the error is shown and false returned. */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
            int requestCode, String errorMessage) {
        new AlertDialog.Builder(activity).setMessage(errorMessage).setNeutralButton(android.R.string.ok, null).show();
        return false;
    }

    /**
     * Ignores resultCode, which the sample helper uses to pick its message.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int errorDescription) {
        new AlertDialog.Builder(activity).setMessage(errorDescription).setNeutralButton(android.R.string.ok, null).show();
    }
}
