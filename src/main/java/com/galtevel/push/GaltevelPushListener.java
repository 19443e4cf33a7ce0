/*
 * Callbacks for push setup: the token and push choice, or a failure code.
 */
package com.galtevel.push;

import android.content.Context;

public interface GaltevelPushListener {
	void onPushSuccess(Context context, String pushToken, boolean isGetPush);

	void onPushFailed(int result);
}
