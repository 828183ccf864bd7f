/*
 * Shows and dismisses toasts, progress dialogs and alert dialogs for an Activity, posting most of
 * this UI work to its UI thread. Every progress dialog goes into a static list alongside a pointer
 * to the latest one, and dismissProgress closes the whole list at once. Resource ids are looked up
 * by name, either through the activity's resources or through ResUtils.
 */
package com.rensara.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.GuestBindManager;

import java.util.ArrayList;
import java.util.Iterator;

public class UiUtil {
	/**
	 * The most recent progress dialog; each showProgress overwrites it, so earlier dialogs are
	 * reached only through the dialogs list.
	 */
	private static Dialog progressDialog;
	 /**
	  * Every progress dialog shown and not yet swept by dismissProgress.
	  */
	 private static ArrayList<Dialog> dialogs =new ArrayList<Dialog>();
	/**
	 * 显示系统提示信息
	 */
	public static void showToast(final Activity activity, final String message) {
		// Only a null activity is skipped here; a finishing one still gets the post.
		if (activity == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示系统加载动画
	 * @param activity
	 * @param message
	 * @param cancelable
	 */
	public static void showProgress(final Activity activity, final String message, final boolean cancelable) {
		 if (isActivityInvalid(activity)) {
			 return;
		 }

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The EGThemeDialog style, the eg_progress_dialog layout and the eg_progress_text
				// id must all exist in the app's resources.
				progressDialog = new Dialog(activity, activity.getResources().getIdentifier("EGThemeDialog", "style", activity.getPackageName()));
				progressDialog.setContentView(activity.getResources().getIdentifier("eg_progress_dialog", "layout", activity.getPackageName()));
				TextView tv = progressDialog.findViewById(activity.getResources().getIdentifier("eg_progress_text", "id", activity.getPackageName()));
				tv.setText(message);
				tv.setTextColor(Color.WHITE);
				progressDialog.setCancelable(cancelable);
				progressDialog.show();
				// Tracked so dismissProgress can still close it after a later show has replaced
				// progressDialog.
				dialogs.add(progressDialog);
			}
		});
	}
	
	/**
	 * isDestroyed exists only from API 17, which is what the NewApi suppression covers.
	 */
	@SuppressLint("NewApi")
	static boolean isActivityInvalid(Activity activity) {
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}
	
	public static void showLoginLoading(final Activity activity) {
		if (isActivityInvalid(activity)) {
		 	return;
		}
		showTips(activity, ResUtils.getString(activity, "eg_string_user_login_loading"));
	}

	public static void showTips(final Activity activity, final String message) {
		if (isActivityInvalid(activity)) {
		 	return;
		}
		// Tips dialogs can be cancelled by the user.
		showProgress(activity, message, true);
	}
    /**
     * Unlike the other dialogs, this one is built on the calling thread, and any exception is
     * swallowed. When finishOnClose is true, the confirm button also finishes the activity.
     */
    private static void showAlertDialog(final Activity activity, final String message, final boolean finishOnClose) {
		try {
			if (isActivityInvalid(activity)) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, ResUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert"));
			builder.setMessage(message)
				.setPositiveButton(ResUtils.getString(activity, "eg_string_alter_tips_confirm"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (finishOnClose) {
										EgUtil.log("UiUtil", "know the google play acc not availe...");
										activity.finish();
									} else {
										EgUtil.log("UiUtil", "know the remove bound tips...");
									}
								}
							});
			builder.create().show();
		} catch (Exception re) {
		} 
	}

	/**
	 * 关闭进度条
	 */
	public static void dismissProgress(final Activity activity) {
		// A finishing or destroyed activity skips the sweep, leaving its dialogs in the list until
		// a later call with a valid activity.
		if (isActivityInvalid(activity)) {
		 return;
		}

		// Posted without a check on the calling thread, so it runs after a showProgress posted
		// before it, and also sweeps the list when the tracked dialog is null or hidden.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				// Removing it first means the sweep below handles only dialogs left from earlier
				// showProgress calls.
				dialogs.remove(progressDialog);
				progressDialog = null;	
				// Sweeps every other dialog: showing ones are dismissed, and all leave the list.
				if(dialogs.size()>0){
					Iterator<Dialog> iterator = dialogs.iterator();
					while (iterator.hasNext()) {
						Dialog dialog = iterator.next();
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
						iterator.remove();
					}
				}
			}
		});
	}

	/**
	 * Method_name:showConfirmDialog
	 * showConfirmDialog(实现确定提示框)
	 */
	public static void showConfirmDialog(final Activity activity, final String message) {
		if (isActivityInvalid(activity)) {
		 return;
		}

		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, ResUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert"));
				builder.setMessage(message)
					.setPositiveButton(ResUtils.getString(activity, "eg_string_alter_tips_confirm"), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// When a guest account is bound, confirming opens the
										// login entry and leaves this dialog open; otherwise it
										// just closes.
										if(GuestBindManager.getInstance().guestBound){
											BindManager.getInstance().openLoginEntry();
										}else{
												dialog.dismiss();
										}											
									}
								});
				builder.create().show();
			}
		});
		
	}
	
	@SuppressWarnings("deprecation")
	public static void hideSystemUi(Activity activity) {
		int uiFlags = 0;
		// API 12 to 18 only hide the navigation bar. KitKat and later add immersive sticky so the
		// bar hides again after a swipe. API 11 and below set nothing.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
		}
	}

	/**
	 * Confirming this tip finishes the activity.
	 */
	public static void showGpNoAccountTip(final Activity activity) {
		showAlertDialog(activity, ResUtils.getString(activity, "eg_string_gp_no_account_tip_message"), true);
	}
}
