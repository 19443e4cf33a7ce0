/*
 * Handles intents handed over by a WakefulBroadcastReceiver for cloud messages and shows each as a
 * status-bar notification. When the extras are not empty, the message type decides the text: send
 * errors and server-side deletions, or an ordinary message's title and body. The wake lock is
 * released on every path. Tapping the notification reopens MainActivity with the title and message
 * as extras.
 */
package com.syronix;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.davinci.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class GcmIntentService_Davinci extends IntentService {
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public GcmIntentService_Davinci() 
	{
		// The name labels the worker thread IntentService uses, which handles intents one at a
		// time.
		super("GcmIntentService_Davinci");
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final int NOTIFICATION_ID = 1;
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);
		// An intent with empty extras skips every branch and only reaches the wake-lock release
		// below.
		if (!extras.isEmpty()) 
		{
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) 
			{
				// For error and deletion types, the whole extras bundle becomes the title and the
				// body is left empty.
				sendNotification("Send error: " + extras.toString(), "");
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
			{
				sendNotification("Deleted messages on server: " + extras.toString(), "");
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
			{
				// title: 메시지의 타이틀이다.
				String title = intent.getStringExtra("title");
				String msg = intent.getStringExtra("message");
				sendNotification(title, msg);
				Log.i("GcmIntentService.java | onHandleIntent", "Received: " + extras.toString());
			}
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void sendNotification(String title, String msg) 
	{
		NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

	    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	    
	    // CLEAR_TOP with SINGLE_TOP lets a running MainActivity take the intent through
	    // onNewIntent instead of starting a second copy. NEW_TASK is needed because a service, not
	    // an activity, starts it.
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.putExtra("title", title);
	    intent.putExtra("message", msg);
	    
		// With request code 0 and FLAG_UPDATE_CURRENT, one pending intent is reused and its extras
		// are replaced by the latest title and message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);

		// The pattern {0, 500} starts vibrating at once for 500 ms, and auto-cancel removes the
		// notification when it is tapped.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.app_icon)
		.setContentTitle(title)
		.setContentText(msg)
		.setAutoCancel(true)
		.setVibrate(new long[] {0, 500});

		mBuilder.setContentIntent(contentIntent);
		// Because the id is fixed at 1, each new notification replaces the previous one rather
		// than stacking.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
