/*
 * request checks every permission. When all are already granted, it calls the callback at once
 * with true and stores nothing. Otherwise it stores the callback under the request code, may show
 * a non-cancelable explanation, and asks the system. The answer comes back through
 * onRequestPermissionsResult(int, int[]), which removes the stored callback and reports exactly
 * once.
 */
package com.galtevel.core.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions. The activity that asked hands its onRequestPermissionsResult to
 * onRequestPermissionsResult(int, int[]), which tells the callback kept for that request code.
 */
public class PermissionUtil {

	public interface PermissionRequsetCallback {
		void onRequestPermissionsResult(int requestCode, boolean isSuccess);
	}

	/**
	 * One callback per request code: a second pending request with the same code replaces the
	 * first, and the first callback never hears back.
	 */
	private static final Map<Integer, PermissionRequsetCallback> mCallbacks = new HashMap<Integer, PermissionRequsetCallback>();

	public static boolean hasSelfPermission(Activity activity, String permission) {
		return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void request(final Activity activity, final int requestCode, final String[] permissions,
			String description, String descriptionButton, PermissionRequsetCallback callback) {
		boolean granted = true;
		for (String permission : permissions) {
			// &= stays false once any permission is missing; an empty permissions array counts as
			// granted.
			granted &= hasSelfPermission(activity, permission);
		}
		if (granted) {
			callback.onRequestPermissionsResult(requestCode, true);
			return;
		}

		mCallbacks.put(requestCode, callback);
		// With no description the system is asked at once; otherwise the request waits until the
		// dialog's only button is pressed.
		if (description == null || description.isEmpty()) {
			activity.requestPermissions(permissions, requestCode);
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(description)
				.setCancelable(false)
				.setPositiveButton(descriptionButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.requestPermissions(permissions, requestCode);
					}
				}).create().show();
	}

	/** True for the callback only when every permission was granted. */
	public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
		PermissionRequsetCallback callback = mCallbacks.get(requestCode);
		// Codes with no stored callback, such as ones already reported, are ignored.
		if (callback == null)
			return;
		mCallbacks.remove(requestCode);
		// Empty results count as failure, and any denial makes the whole request fail: {GRANTED,
		// DENIED} gives false.
		boolean success = grantResults.length > 0;
		for (int result : grantResults) {
			success &= result == PackageManager.PERMISSION_GRANTED;
		}
		callback.onRequestPermissionsResult(requestCode, success);
	}
}
