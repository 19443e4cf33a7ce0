/*
 * Adapter from GaltevelAuthListener to UnityPlayer.UnitySendMessage. Every call targets the Unity
 * object named by ListenerNameForUnity and uses the callback's own name as the method. getInstance
 * hands out one eagerly created instance.
 */
package com.galtevel.auth;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards sign-in results to the Unity object by name: success as JSON with userKey, failure as
 * the error code in decimal.
 */
public class GaltevelAuthListenerForUnity implements GaltevelAuthListener {

	private static GaltevelAuthListenerForUnity mInstance = new GaltevelAuthListenerForUnity();

	private static final String ListenerNameForUnity = "GaltevelSDKAndroidManager";

	private GaltevelAuthListenerForUnity() {
	}

	public static synchronized GaltevelAuthListenerForUnity getInstance() {
		if (mInstance == null) {
			mInstance = new GaltevelAuthListenerForUnity();
		}
		return mInstance;
	}

	@Override
	public void onLoginSuccess(String userKey) {
		// If put throws, the exception is logged and the message still goes out, with "{}" at
		// worst.
		JSONObject json = new JSONObject();
		try {
			json.put("userKey", userKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoginSuccess", json.toString());
	}

	@Override
	public void onLoginFailed(int errorCode) {
		// Concatenating with "" turns the code into decimal text; ERROR_NETWORK becomes "3".
		UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoginFailed", "" + errorCode);
	}

	@Override
	public void onLogout() {
		// UnitySendMessage always takes a string argument, so logout sends an empty one.
		UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLogout", "");
	}
}
