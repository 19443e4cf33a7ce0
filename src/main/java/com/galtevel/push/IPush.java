/*
 * Push operations: registering with GCM, handling a message, sending the token with optional push
 * choice, language and error code, and reading whether push is on.
 */
package com.galtevel.push;

import android.content.Context;
import android.content.Intent;

public interface IPush {
	void registerGCM(Context context, String senderID);

	void onMessage(Context context, Intent intent);

	void updateGaltevelPush(Context context, String pushToken);

	void updateGaltevelPush(Context context, String pushToken, boolean isGetPush);

	void updateGaltevelPush(Context context, String pushToken, String language, boolean isGetPush, int resultForErrorCode);

	boolean isPushEnable(Context context);
}
