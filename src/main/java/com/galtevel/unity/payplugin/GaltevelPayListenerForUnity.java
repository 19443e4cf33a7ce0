/*
 * Relays Galtevel Pay SDK payment results to Unity: success forwards the PayInfo's own JSON
 * string, and failure packs the three error values into a JSON object.
 */
package com.galtevel.unity.payplugin;

import com.galtevel.pay.IPayCallback;
import com.galtevel.pay.PayInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Galtevel Pay SDK 결제 결과 수신부
 * 콜백형태로 반환된 결제 결과를 Unity로 전달합니다.
 */
public class GaltevelPayListenerForUnity implements IPayCallback {
    /**
     * Both callbacks target the Unity GameObject with this exact name, which needs string methods
     * named onPaySuccess and onPayFailed.
     */
    private static final String MANAGER_NAME = "GaltevelPayAndroidManager";

    

    @Override
    public void onSuccess(PayInfo payInfo) {
        UnityPlayer.UnitySendMessage(MANAGER_NAME, "onPaySuccess",
        		payInfo.toJsonString());
    }

    @Override
    public void onFailed(int errorCode, String errorDetailCode, String errorMessage) {
    	JSONObject json = new JSONObject();
    	try {
			json.put("errorCode", errorCode);
			json.put("errorDetailCode", errorDetailCode);
			json.put("errorMessage", errorMessage);
		} catch (JSONException e) {

			// If a put fails, the failure message is still sent, carrying only the keys added
			// before the error.
			e.printStackTrace();
		}
    	
    	String jsonString = json.toString();
        UnityPlayer.UnitySendMessage(MANAGER_NAME, "onPayFailed", jsonString);
    }
}
