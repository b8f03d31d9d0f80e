/*
 * Works out which of the given permissions are not yet granted, asks the system for those, and
 * reports the outcome through the callback.
 */
package com.lannelix.facehr.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查: 未授予的权限向用户申请, 并告知回调
 */
public class PermissionChecker {

	public interface VerifyPermissionsCallback {
		void onPermissionAllGranted();

		void onPermissionDeny(String[] permissions);
	}

	private static final int REQUEST_PERMISSIONS = 100;

	public void verifyPermissions(Activity activity, String[] permissions, VerifyPermissionsCallback callback) {
		List<String> denied = new ArrayList<String>();
		// Below Android 6.0 nothing is checked, so the list stays empty and the call ends in
		// onPermissionAllGranted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					denied.add(permission);
				}
			}
		}
		if (denied.isEmpty()) {
			callback.onPermissionAllGranted();
		} else {
			String[] deniedArray = denied.toArray(new String[denied.size()]);
			activity.requestPermissions(deniedArray, REQUEST_PERMISSIONS);
			// Called as soon as the request is made, before the user answers; the answer itself
			// reaches the activity under request code 100.
			callback.onPermissionDeny(deniedArray);
		}
	}
}
