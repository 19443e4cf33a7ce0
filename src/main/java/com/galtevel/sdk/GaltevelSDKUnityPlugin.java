/*
 * Exposes GaltevelSDK's nested Core, Push, InGameSP, Auth and Pay classes to Unity as static
 * methods. Each wrapper swaps the Java listener for one that forwards results by UnitySendMessage
 * to the GaltevelSDKAndroidManager object, naming the Unity method per event. Payloads are
 * strings: JSON, "code|flag" pairs, board keys, "OK" or empty. Auth calls are posted to the UI
 * thread of GaltevelSDK.activity, and Pay routes purchases and subscriptions through one shared
 * callback.
 */
package com.galtevel.sdk;

import com.galtevel.auth.GaltevelAuthListenerForUnity;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.ingamesp.agree.AgreeViewListener;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.ingamesp.exitpopup.ExitPopupListener;
import com.galtevel.ingamesp.floating.FloatingListener;
import com.galtevel.pay.IPayCallback;
import com.galtevel.pay.IProductCallback;
import com.galtevel.pay.PayInfo;
import com.galtevel.push.GaltevelPushListenerByUnity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GaltevelSDKUnityPlugin
{
    /**
     * Must equal the object name used in GaltevelPushListenerByUnity, or push and other callbacks
     * reach different objects.
     */
    static final String ListenerNameForUnity = "GaltevelSDKAndroidManager";

    /**
     * Core 관련 Plugin
     */
    public static class Core extends GaltevelSDK.Core
    {
        /**
         * Overwrites the global nation code, so only reads made after this call see the new value.
         */
        public static void setNationCode(final String nationCode)
        {
            CoreConstants.NATION_CODE = nationCode;
        }

        /**
         * 유니티용 메소드
         * @param requestCode
         * @param permissions
         * @param description
         * @param descriptionButton
         */
        public static void requestPermissions(
            int requestCode,
            String[] permissions,
            String description,
            String descriptionButton
        ) {
            // The result is sent as "requestCode|isSuccess", e.g. request 7 granted gives
            // "7|true".
            requestPermissions(requestCode, permissions, description, descriptionButton, new PermissionUtil.PermissionRequsetCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, boolean isSuccess) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(requestCode);
                    sb.append("|");
                    sb.append(isSuccess);
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onRequestPermissionsResult", sb.toString());
                }
            });
        }

    }

    /**
     * Push 관련 Plugin
     */
    public static class Push extends GaltevelSDK.Push
    {
        /**
         * The Unity listener is installed when Push is first initialized, so a first static call
         * through this class already has a listener for GaltevelPush callbacks.
         */
        static
        {
            setGaltevelPushListener();
        }

        /**
         * Can also be called straight from Unity to install the Unity listener singleton again
         * through GaltevelSDK.Push.
         */
        public static void setGaltevelPushListener()
        {
            CLog.d();
            GaltevelSDK.Push.setGaltevelPushListener(GaltevelPushListenerByUnity.getInstance());
        }
    }

    /**
     * In Game Service Plugin
     */
    public static class InGameSP extends GaltevelSDK.InGameSP
    {
        public static void showFullBanner(String bannerCode)
        {
            // Each banner event goes to its own Unity method; both close events pass the current
            // board key so Unity can tell which banner closed and how.
            GaltevelSDK.InGameSP.showFullBanner(bannerCode, new FullBannerListener()
            {
                @Override
                public void onMoveInGame(String result)
                {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onMoveInGame", result);
                }

                @Override
                public void closeFullBannerUser(String currentBoardKey)
                {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "closeFullBannerUser", currentBoardKey);
                }

                @Override
                public void closeFullBannerNothing(String currentBoardKey)
                {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "closeFullBannerNothing", currentBoardKey);
                }
            });
        }

        public static void initExitPopup()
        {
            CLog.d();
            // Both exit popup events carry an empty payload; the Unity side decides what to do on
            // exitApplication.
            IGS.initExitPopup(new ExitPopupListener()
            {

                @Override
                public void onPopupDismissed()
                {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onExitPopupDismissed", "");
                }
                
                @Override
                public void exitApplication()
                {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "exitApplication", "");
                }
            });
        }

        public static void showAgreement()
        {
            showAgreement(new AgreeViewListener()
            {
                @Override
                public void onClosedAgreement()
                {
                    // The payload is always "OK"; closing carries no other result.
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onAgreementClosed", "OK");
                }
            });
        }

        public static void initFloatingMenu(int type, int location_y)
        {
            // Floating menu success and failure reach Unity as separate methods with empty
            // payloads.
            initFloatingMenu(type, location_y, new FloatingListener()
            {
                @Override
                public void onSucess()
                {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onFloatingSuccess", "");
                }

                @Override
                public void onFailure()
                {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onFloatingFailure", "");
                }
            });
        }
    }


    /**
     * Auth 관련 Plugin
     */
	public static class Auth extends GaltevelSDK.Auth
	{
		public static void initAuth()
	    {
			// Auth calls are posted to the Android UI thread whatever thread Unity calls from;
			// GaltevelSDK.activity must already be set.
			GaltevelSDK.activity.runOnUiThread(new Runnable()
	        {
	            public void run()
	            {
	            	galtevelAuth.initAuth(GaltevelSDK.activity, GaltevelAuthListenerForUnity.getInstance());
	            }
	        });
	    }
		
	    /**
	     * This and the calls below take no listener; only initAuth passes
	     * GaltevelAuthListenerForUnity.
	     */
	    public static void checkAutoLogin()
	    {
	    	GaltevelSDK.activity.runOnUiThread(new Runnable()
	        {
	            public void run()
	            {
	            	galtevelAuth.checkAutoLogin();
	            }
	        });
	    }
	    
	    public static void showGuestLoginView()
	    {
	    	GaltevelSDK.activity.runOnUiThread(new Runnable()
	        {
	            public void run()
	            {
	            	galtevelAuth.showGuestLoginView();
	            }
	        });
	    }
	    
	    public static void logout()
	    {
	    	GaltevelSDK.activity.runOnUiThread(new Runnable()
	        {
	            public void run()
	            {
	            	// The activity is read when the Runnable runs on the UI thread, not when
	            	// logout is called.
	            	galtevelAuth.logout(GaltevelSDK.activity);
	            }
	        });
	    }

	}


    /**
     * Pay 관련 Plugin
     */
    public static class Pay extends GaltevelSDK.Pay
    {

        /**
         * One callback serves both pay and subscribe, so Unity gets onPaySuccess or onPayFailed
         * with no sign of which call started it.
         */
        private static IPayCallback mPayCallback = new IPayCallback() {

            @Override
            public void onSuccess(PayInfo iPayResultData) {
                UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPaySuccess", iPayResultData.toJsonString());
            }

            @Override
            public void onFailed(int errorCode, String errorDetailCode, String errorMessage) {
                // Failure payload example:
                // {"errorCode":3,"errorDetailCode":"E1","errorMessage":"..."}; a null detail code
                // or message leaves that key out, as JSONObject.put with null removes the key.
                JSONObject json = new JSONObject();
                try{
                    json.put("errorCode"      , errorCode);
                    json.put("errorDetailCode", errorDetailCode);
                    json.put("errorMessage"   , errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String jsonString = json.toString();
                UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPayFailed", jsonString);
            }
        };

        public static void pay(String productId, String productInfo, String optionParam) {
            pay(productId, productInfo, optionParam, mPayCallback);
        }

        public static void subscribe(String productId, String optionParam) {
            subscribe(productId, optionParam, mPayCallback);
        }

        public static void requestProductInfos(int byPE20, String[] productIds)
        {
            // The product info string is forwarded to onProductInfoResult unchanged.
            GaltevelSDK.Pay.requestProductInfo(productIds, new IProductCallback() {
                @Override
                public void onResponse(String jsonProductInfo) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onProductInfoResult", jsonProductInfo);
                }
            });
        }

        // 미완료 결제 정보를 문자열로 리턴한다
        public static String getUnfinishedPayInfosForUnity() {
            // Returned directly to the Unity caller rather than through a message.
            return pay.getUnfinishedPayInfosAsString();
        }

        /**
         * Deletes the stored payment record for this order number through the inherited
         * deletePayInfo.
         */
        public static void deletePayInfoForUnity(String orderNo) {
            deletePayInfo(orderNo);
        }
    }
}
