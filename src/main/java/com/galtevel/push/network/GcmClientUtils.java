/*
 * Posts the push registration as a JSON body and reports the outcome to the listener. The body is
 * built on the caller's thread, the POST runs in an AsyncTask background thread, and the listener
 * is called on the main thread from onPostExecute. Only an HTTP 200 counts as success; a null
 * response or any other status, such as 201, is a failure.
 */
package com.galtevel.push.network;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.network.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device's push token with the publisher's push server.
 */
public class GcmClientUtils {

	private static final int HTTP_STATUS_OK = 200;

	public void registerPushToken(Context context, String deviceKey, int gameId, String pushToken,
			String carrierCode, String language, String osType, int isGetPush, int platformId,
			String userKey, final HttpHelperListener listener) {
		final JSONObject body = new JSONObject();
		try {
			body.put("DeviceKey", deviceKey);
			body.put("GameId", gameId);
			body.put("PushToken", pushToken);
			body.put("CarrierCode", carrierCode);
			body.put("Language", language);
			body.put("OsType", osType);
			body.put("IsGetPush", isGetPush);
			body.put("PlatformId", platformId);
			body.put("UserKey", userKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// By default execute runs tasks one after another on AsyncTask's serial executor, so
		// several registrations are sent in turn.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				HttpRequest.HttpHeader header = new HttpRequest.HttpHeader();
				header.addProperty("Content-Type", "application/json");
				HttpRequest.HttpResponse response = HttpRequest.doPost(CoreConstants.BaseURL.PUSH_URL + "/push/token", body.toString(), header);
				return response != null && response.getStatusCode() == HTTP_STATUS_OK;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (success)
					listener.onSuccess();
				else
					listener.onFailure();
			}
		}.execute();
	}
}
