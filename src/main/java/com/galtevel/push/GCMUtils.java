/*
 * Turns a received push intent into a notification and passes the same intent on. Nothing happens
 * while push is disabled; otherwise the gameName extra becomes the title and promotionCopy the
 * text, and the intent goes to GaltevelPushListenerByUnity. Tapping the notification opens the
 * activity launchIntent picks.
 */
package com.galtevel.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.galtevel.gca.R;
import com.galtevel.push.common.PushCommon;
import com.galtevel.push.common.Utils;

/**
 * Shows a received push as a notification and hands it to Unity.
 */
public class GCMUtils {

	/**
	 * A single fixed id, so each new push replaces the previous notification rather than adding
	 * another.
	 */
	public static final int NOTIFICATION_ID = 0x100;

	public void onMessage(Context context, Intent intent) {
		if (!PushCommon.isPushEnable(context))
			return;

		String title = intent.getStringExtra("gameName");
		String message = intent.getStringExtra("promotionCopy");

		// FLAG_UPDATE_CURRENT makes the pending intent of request code 0 carry the latest launch
		// intent; auto cancel removes the notification on tap.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent(context),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, builder.build());

		GaltevelPushListenerByUnity.getInstance().onPushReceived(context, intent);
	}

	/** The saved main class of the saved package, else the package's launch intent. */
	private Intent launchIntent(Context context) {
		String packageName = Utils.getInstance().getPackageName(context);
		String mainClassName = Utils.getInstance().getMainClassName(context);
		Intent intent;
		// Both the saved package and class must be present; if either is missing, the app's launch
		// intent is used, and a bare intent when there is none.
		if (!packageName.isEmpty() && !mainClassName.isEmpty()) {
			intent = new Intent().setClassName(packageName, mainClassName);
		} else {
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (intent == null)
				intent = new Intent();
		}
		// NEW_TASK is needed to start an activity from a non-activity context; SINGLE_TOP reuses
		// the activity if it is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
}
