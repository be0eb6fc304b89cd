/*
 * Static helpers for other installed packages whose names contain "com.privolor". They can tell
 * those apps to disable their caller feature, count them, and check whether the package in
 * Constants.CALLER_APP_PACKAGE is an older build, with a dialog that says so. The disable and
 * count helpers both scan getInstalledApplications and leave out this app's own package. No state
 * is shared between calls.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privolor.keyboard.theme.rockanimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.keyboard.theme.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for coordinating with other installed apps whose package name contains "com.privolor".
 */
public class OtherAppsHelper {

	/**
	 * Sends a "com.privolor.action.DISABLE_CALLER" broadcast to each matching package except this
	 * one. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach apps that are in the stopped
	 * state. Each send is caught on its own, so one failure does not skip the remaining packages.
	 */
	public static void disableOtherCallerApps(Context context) {
		String selfPackageName = context.getPackageName();
		final ArrayList<String> appsToDisableList = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);


		for (ApplicationInfo info : packages) {
			if  (info.packageName.contains ("com.privolor") && !info.packageName.equals(selfPackageName)) {
				appsToDisableList.add(info.packageName);
			}
		}

		if (appsToDisableList.size() > 0) {
			for (String packageName : appsToDisableList) {
				try {
					Intent i = new Intent()
							.setAction("com.privolor.action.DISABLE_CALLER")
							.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
							.setPackage(packageName);
					context.sendBroadcast(i);


				} catch (Exception e) {
					Log.e("CallerCheckOtherApps", "disableCallerFromOtherApps",e);
				}
			}
		}
	}
	
	/**
	 * Returns true only when the package is installed with a versionCode below 54. A package that
	 * is not installed makes getPackageInfo throw, and the catch returns false.
	 */
	public static boolean isOldVersionInstalled(Context context) {
		boolean isOldCallerInstalled = false;
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(Constants.CALLER_APP_PACKAGE, 0);
			if (packageInfo == null)
				return false;
			
			if (packageInfo.versionCode<54)
				isOldCallerInstalled = true;
			
		} catch (Exception e) {
			isOldCallerInstalled = false;
		}

		return isOldCallerInstalled;
	}
	
	/**
	 * Shows a cancelable dialog with one OK button that only dismisses it.
	 */
	public static void showOldVersionDialog(Context context){		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setMessage(context.getString(R.string.old_wallpaper_version));		
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { }
				});
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The button is fetched after show(), once the dialog's views exist. The cast assumes its
		// parent is a LinearLayout, and setting gravity centres it.
		Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)b.getLayoutParams();
		params.gravity = Gravity.CENTER;
		b.setLayoutParams(params);
	}

	/**
	 * Counts matching packages, leaving out this app and, when packageName is non-empty, that
	 * package too. For example, with com.privolor.a and com.privolor.b installed besides this app,
	 * passing "com.privolor.a" gives 1 and passing null gives 2.
	 */
	public static int countOtherWallpaperApps(Context context, String packageName) {
		int count=0;
		String selfPackageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo info : packages) {
			boolean isTypeMatch = true;
			if (!StringUtils.isEmpty(packageName)){
				if (packageName.equals(info.packageName))
					isTypeMatch = false;
			}
			
			if  (isTypeMatch && info.packageName.contains ("com.privolor") && !info.packageName.equals(selfPackageName)) {
				count++;
			}
		}
		
		return count;
	}
}
