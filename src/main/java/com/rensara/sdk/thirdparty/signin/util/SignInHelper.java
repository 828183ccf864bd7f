/*
 * Handles failed Google API connections. A resolvable failure launches its resolution screen for
 * result, and a failed launch reconnects the client. Anything else shows a message dialog with one
 * OK button.
 */
package com.rensara.sdk.thirdparty.signin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class SignInHelper {

    /**
     * Starts the resolution of a failed connection for result and returns true; when there is none,
     * shows the message in a dialog and returns false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult connectionResult, int requestCode, String message) {
        if (connectionResult.hasResolution()) {
            try {
                // The outcome comes back to the activity's onActivityResult with requestCode.
                connectionResult.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException ex) {
                // The resolution could not start: connect again.
                client.connect();
                return false;
            }
        }
        showDialog(activity, message);
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int errorStringId) {
        // Looks up errorStringId in the activity's resources and shows that text in the same
        // dialog.
        showDialog(activity, activity.getString(errorStringId));
    }

    private static void showDialog(Activity activity, String message) {
        // The OK button has no listener, so a click just dismisses the dialog.
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
    }
}
