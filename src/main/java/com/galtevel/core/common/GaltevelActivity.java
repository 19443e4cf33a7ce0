/*
 * Calls the framework's handling first, then gives the request code and results to PermissionUtil,
 * which reports to the callback stored for that code.
 */
package com.galtevel.core.common;

import android.app.Activity;

import com.galtevel.core.permission.PermissionUtil;

/**
 * Base of the SDK's own screens: hands permission results to PermissionUtil.
 */
public class GaltevelActivity extends Activity {

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtil.onRequestPermissionsResult(requestCode, grantResults);
	}
}
