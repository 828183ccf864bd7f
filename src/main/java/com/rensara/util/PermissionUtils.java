/*
 * Runtime permission flow built on the support library. requestPermissions checks the grant state
 * and, when a permission is missing, shows one of two dialogs: a rationale dialog whose positive
 * button asks the fragment to request the permissions, or a settings dialog once the system will
 * no longer prompt. The caller forwards the fragment's result to onRequestPermissionsResult, which
 * shows the matching dialog again on denial. The static firstRequest flag is shared across calls,
 * so the first prompt always goes through the rationale dialog.
 */
package com.rensara.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.rensara.sdk.center.BindManager;

public class PermissionUtils {


    /**
     * Starts true so that the first attempt, when the rationale check still reports false, shows
     * the rationale dialog instead of sending the user to settings. It is cleared once the user
     * accepts that dialog and is never reset.
     */
    private  static  boolean firstRequest = true;

    public  static String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    public  static boolean enabled = false;

    /**
     * True if any permission needs a rationale; the system reports false both before the first
     * request and after the user chose not to be asked again.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions){
        for(String permission:permissions){
            if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                return true;
            }
        }
        return false;
    }

    /**
     * An empty array returns true, even with a null context, because the null check runs inside
     * the loop.
     */
    public static boolean checkPermissions(Context ctx, String[] permission){
        for(String s:permission){
            if(ctx == null){
                return false;
            }
            if(android.support.v4.content.ContextCompat.checkSelfPermission(ctx, s) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The return value is the grant state at call time. When it is false, the request itself
     * happens later from the dialog, and its outcome arrives through onRequestPermissionsResult.
     */
    public static boolean requestPermissions(android.support.v4.app.Fragment fragment, Activity activity, String[] permissions, int reqCode){
        boolean valid = checkPermissions(activity, permissions);
        if(!valid) {

            // The rationale dialog appears when the system asks for one or nothing has been
            // requested yet; otherwise the system will not prompt again, so only settings can
            // grant the permission.
            if (shouldShowRationale(activity, permissions) || firstRequest) {
                showRationaleDialog(fragment, activity, permissions, reqCode);
            }else{
                showSettingsDialog(fragment, activity, permissions, reqCode);
            }
        }
        return valid;
    }

    public static boolean onRequestPermissionsResult(android.support.v4.app.Fragment fragment, Activity activity, String[] permissions, int[] permissionResults){

        // Only the first result is read, which fits single-permission arrays such as
        // storagePermissions.
        if (permissionResults.length > 0 && permissionResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if(!shouldShowRationale(activity, permissions)){
            // The retry uses request code 200, not the code given to requestPermissions, so the
            // caller's result handling must accept 200.
            showSettingsDialog(fragment, activity, permissions, 200);
        }else{
            showRationaleDialog(fragment, activity, permissions, 200);
        }

        return false;
    }

    private static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the details screen at this app.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }


    private static void showSettingsDialog(final android.support.v4.app.Fragment fragment, final Activity activity, String[] permissions, int reqCode) {

        // In this dialog the positive button closes the SDK's activities through BindManager, and
        // the negative button opens this app's system settings page.
        new android.support.v7.app.AlertDialog.Builder(activity, ResUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert"))
                .setTitle(ResUtils.getString(activity, "eg_string_user_permission_tips"))
                .setMessage(ResUtils.getString(activity, "eg_string_user_permission_tips_content"))
                .setPositiveButton(ResUtils.getString(activity, "eg_string_user_permission_msg_dilog_pro"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BindManager.getInstance().finishActivities();
                    }
                })
                .setNegativeButton(ResUtils.getString(activity, "eg_string_user_permission_dilog_nag"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                })
                .create()
                .show();

    }

    private static void showRationaleDialog(final android.support.v4.app.Fragment fragment, final Activity activity, final String[] permissions, final int reqCode) {

        // Skips the dialog entirely when UiUtil reports the activity as invalid.
        if(UiUtil.isActivityInvalid(activity)){
            return ;
        }
        new android.support.v7.app.AlertDialog.Builder(activity, ResUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert"))
                .setTitle(ResUtils.getString(activity, "eg_string_user_permission_tips"))
                .setMessage(ResUtils.getString(activity, "eg_string_user_permission_tips_content"))
                .setPositiveButton(ResUtils.getString(activity, "eg_string_user_permission_dilog_pro"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared before requesting, so later denials follow the system's
                        // rationale answer instead of always showing this dialog again.
                        firstRequest = false;
                        fragment.requestPermissions(permissions, reqCode);
                    }})
                .setNegativeButton(ResUtils.getString(activity, "eg_string_user_permission_dilog_nag_onece"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

}
