/*
 * Redirects each received broadcast to GcmIntentService_Davinci in this package by setting the
 * intent's component, then sets the broadcast's result to OK.
 */
package com.syronix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Starts GcmIntentService_Davinci for each GCM message, holding a wake lock until it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService_Davinci.class.getName());
		// The service must call completeWakefulIntent with this intent, or the wake lock stays
		// held until it times out.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
