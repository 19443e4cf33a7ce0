/*
 * Registers the device with GCM, reports the resulting token to the push server and tells one
 * listener whether that worked. registerGCM stores the sender id and, when a registration id
 * already exists, hands it to the two-argument updateGaltevelPush. The update overloads fill in
 * the current language and the stored push flag, then all end in the five-argument version. That
 * version either reports success at once or posts the token through GcmClientUtils and reports
 * from its callback. State is shared through PushCommon preferences and the Utils singleton, and
 * setGaltevelPushListener must be called before any update runs.
 */
package com.galtevel.push;

import android.content.Context;
import android.content.Intent;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.push.common.PushCommon;
import com.galtevel.push.common.Utils;
import com.galtevel.push.network.GcmClientUtils;
import com.galtevel.push.network.HttpHelperListener;
import com.google.android.gcm.GCMRegistrar;

public class GaltevelPush implements IPush {

	private static GaltevelPush mInstance = new GaltevelPush();
	
	private static final String TAG = "GaltevelPush";
	
	private GaltevelPushListener mGaltevelPushListener;
	
    /**
     * Codes passed to onPushFailed: 1 when the failed update came from the two-argument overload
     * used by registration, 2 when it came from the three-argument overload where the caller chose
     * the push flag.
     */
    public static final int PUSH_RESULT_REGISTER_ERROR = 0X01;
    public static final int PUSH_RESULT_UPDATE_ERROR = 0X02;
	
    private GaltevelPush() {
    }
    
    public static synchronized GaltevelPush getInstance() {

        if (mInstance == null)
        {
            mInstance = new GaltevelPush();
        }

        return mInstance;
    }

    public void setGaltevelPushListener(GaltevelPushListener pushListener)
    {
    	mGaltevelPushListener = pushListener;
    }
    
    public GaltevelPushListener getGaltevelPushListener()
    {
    	return mGaltevelPushListener;
    }
    
	@Override
	public void registerGCM(final Context context, String senderID) {
		// Both GCMRegistrar checks throw when the device or manifest cannot use GCM, so nothing
		// below is stored in that case.
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);

		// The sender id is saved on every call, even when a registration id already exists.
		PushCommon.setGCMProjectNumber(context, senderID);

		final String regId = GCMRegistrar.getRegistrationId(context);
		// An empty id means the device is not registered yet; this branch only starts registration
		// and logs, and makes no server update.
		if ("".equals(regId)) {
			GCMRegistrar.register(context, senderID);

			final String gcmRegId = GCMRegistrar.getRegistrationId(context);

			CLog.d(TAG, "NEW GCM : "+ gcmRegId);
		} else {
			CLog.d(TAG, "LOAD GCM : "+ regId);
			updateGaltevelPush(context, regId);
		}
	}
	
	public String getPushToken(Context context)
	{
		return GCMRegistrar.getRegistrationId(context);
	}
	
    @Override
    public void onMessage(Context context, Intent intent) {
        GCMUtils gcm = new GCMUtils();
        gcm.onMessage(context, intent);
    }
    
    @Override
    public void updateGaltevelPush(final Context context, final String pushToken)
    {
    	// The push flag comes from the stored preference, which reads as true when it has never
    	// been set.
    	String language = Common.getLanguageName(context);
    	boolean isGetPush = PushCommon.isPushEnable(context);
    	
    	updateGaltevelPush(context, pushToken, language, isGetPush, PUSH_RESULT_REGISTER_ERROR);
    }
    
    
    @Override
    public void updateGaltevelPush(final Context context, final String pushToken, boolean isGetPush) {
		String language = Common.getLanguageName(context);
		
		updateGaltevelPush(context, pushToken, language, isGetPush, PUSH_RESULT_UPDATE_ERROR);
    }
    
    @Override
    public void updateGaltevelPush(final Context context, final String pushToken, final String language, final boolean isGetPush, final int resultForErrorCode) {
		// The token is saved before the change check, so it stays stored even if the server
		// request below fails.
		Utils.getInstance().savePnsID(context, pushToken);

		final String carrierCode = getCarrierCode(context);

		// The change key is a plain concatenation, e.g. token "abc", carrier "45005", language
		// "ko", push on gives "abc45005" + PLATFORM_ID + USER_KEY + "ko" + "true"; changing any
		// part, including the push flag, counts as a change.
		StringBuilder currentTokenBuilder = new StringBuilder();
		currentTokenBuilder.append(pushToken);
		currentTokenBuilder.append(carrierCode);
		currentTokenBuilder.append(CoreConstants.PLATFORM_ID);
		currentTokenBuilder.append(CoreConstants.USER_KEY);
		currentTokenBuilder.append(language);
		currentTokenBuilder.append(isGetPush);
		final String currentToken = currentTokenBuilder.toString();

		boolean isRegisteredGaltevelServer = PushCommon
				.isRegisteredGaltevelServer(context);

		// The request is skipped only when the key is unchanged and a previous request succeeded;
		// on first use the server flag is false, so a request is always sent.
		if (Utils.getInstance().isChangedPushToken(context, currentToken) == false
				&& isRegisteredGaltevelServer == true) // not changed Push Token
		{
			// Success is reported without a network call; this throws if no listener has been set.
			mGaltevelPushListener.onPushSuccess(context, pushToken, isGetPush);
		}
		else
		{
			GcmClientUtils client = new GcmClientUtils();
			// "1" is passed as a fixed value, and the push flag is sent as 1 or 0.
			client.registerPushToken(context, getDeviceKey(context),
					CoreConstants.GAME_ID, pushToken, carrierCode, language,
					"1", isGetPush == true ? 1 : 0, CoreConstants.PLATFORM_ID,
					CoreConstants.USER_KEY, new HttpHelperListener()
					{

						@Override
						public void onSuccess() {
							CLog.i();
							// The server flag and push flag are persisted only on success, so
							// after a failure the next update sends the request again.
							PushCommon.setRegisteredGaltevelServer(context, true);
							PushCommon.setPushEnable(context, isGetPush);
							mGaltevelPushListener.onPushSuccess(context, pushToken, isGetPush);
						}
						

						@Override
						public void onFailure() {
							// The error code is the one chosen by the overload that started this
							// update.
							mGaltevelPushListener.onPushFailed(resultForErrorCode);
						}

					});
		}
    }


	private String getDeviceKey(final Context context) {
		StatusUtils util = new StatusUtils(context);
		return util.getDeviceID();
	}

	private String getCarrierCode(final Context context) {
		StatusUtils util = new StatusUtils(context);
		return util.getCarrierCode();
	}

	/**
	 * Clears the registration marker and stored token kept by Utils; the push_pref server flag is
	 * left as it is.
	 */
	public void clearPushIdInClient(Context context) {
		Utils.getInstance().saveIsRegistered(context, "");
		Utils.getInstance().savePnsID(context, "");
	}

	/**
	 * Works like registerGCM, but also saves the package and main class names and returns the
	 * registration id, without storing the sender id.
	 */
	public String registerGCMForTest(final Context context, String senderID,
			String mainClassName, final String countryCode,
			final int platformID, final String serverKey) {
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);

		Utils.getInstance().savePackageName(context, context.getPackageName());
		Utils.getInstance().saveMainClassName(context, mainClassName);

		String regId = GCMRegistrar.getRegistrationId(context);
		if ("".equals(regId)) {
			GCMRegistrar.register(context, senderID);

			regId = GCMRegistrar.getRegistrationId(context);

			CLog.d(TAG, "NEW GCM ===================== \n"+ regId);
		} else {
			CLog.d(TAG, "LOAD GCM ===================== \n"+ regId);
			updateGaltevelPush(context, regId);
		}

		// Returns the id read last, which on the new-registration branch is the one read right
		// after register.
		return regId;
	}
	
	@Override
	public boolean isPushEnable(Context context)
	{
		return PushCommon.isPushEnable(context);
	}

}
