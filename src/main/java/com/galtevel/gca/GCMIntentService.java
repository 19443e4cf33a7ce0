/*
 * Receives push messages from the GCM service and hands ordinary ones to GaltevelPush. A message
 * is forwarded only when its "CMD" extra is absent or empty, and other messages are ignored. The
 * error, registration and unregistration callbacks log or do nothing.
 */
package com.galtevel.gca;

import android.content.Context;
import android.content.Intent;

import com.galtevel.core.common.CLog;
import com.galtevel.push.GaltevelPush;
import com.galtevel.push.common.Utils;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onError(Context context, String errorId) {
		CLog.d("GCMBaseIntentService", "onError : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String cmd = intent.getExtras().getString("CMD");		
		// A non-empty CMD value means the message is dropped without being forwarded.
		if(cmd == null || cmd.equals("")) {
			// The main class and package names are saved before the message is passed to
			// GaltevelPush.
			Utils.getInstance().saveMainClassName(context, "com.syronix.MainActivity");
			Utils.getInstance().savePackageName(context, context.getPackageName());
			CLog.d("GCMBaseIntentService", "onMessage");			
			GaltevelPush.getInstance().onMessage(context, intent);
		}		
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
	}
}
