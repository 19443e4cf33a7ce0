/*
 * Receives the alarm broadcast set by MainActivity.scheduleNotification and passes it on to
 * GaltevelPush. Intents carrying a non-empty CMD extra are ignored. Otherwise the title and
 * message extras are copied under the keys gameName and promotionCopy, and the same intent is
 * handed to GaltevelPush.onMessage.
 */
package com.syronix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galtevel.push.GaltevelPush;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class NotificationReceiver extends BroadcastReceiver {

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static final String LOG_TAG = "Unity_Java";	
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOG_TAG, "333333333333333333333333333");

		sendNotification(context, intent);

		Log.d(LOG_TAG, "444444444444444444444444444");

	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void sendNotification(Context context, Intent intent) {

		Log.d(LOG_TAG, "onMessage");

		// Intents carrying a non-empty CMD extra are dropped without showing anything.
		if ( isDummyMessage(intent) )
		{
			return;
		} 	

		 String strTitle = intent.getStringExtra("title");
		 String strMsg = intent.getStringExtra("message");

		 // 전달받은 정보를 GaltevelPush에 넘기기 위해서 intent에 다시 설정합니다.
		 Bundle notiExtras = new Bundle();
		 notiExtras.putString("promotionCopy", strMsg); //메세지 등록
		 notiExtras.putString("gameName", strTitle); //제목 등록
		 // The text is added under promotionCopy and gameName, the keys passed on to GaltevelPush;
		 // the original title and message extras stay in the intent.
		 intent.putExtras(notiExtras);
		 
		 GaltevelPush.getInstance().onMessage(context, intent);
	}


	private boolean isDummyMessage(Intent gcmIntent) {
		Bundle extra = gcmIntent.getExtras();

		// CMD 값이 있는지 확인한다.
		String strCmd = extra.getString("CMD");

		if (strCmd != null && !strCmd.equals(""))
			return true;

		return false;
	}

}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
