/*
 * Device facts the SDK sends to its servers, read through the Context given at construction:
 * device id, carrier code, SDK language, model and phone number. The phone number is a static
 * field that only loadPhoneNumber fills, so every instance returns "" from getPhoneNumber until
 * that has run once.
 */
package com.galtevel.core.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * What the SDK tells its servers about this device.
 */
public class StatusUtils {

	private static String mPhoneNumber = "";

	private final Context mContext;

	public StatusUtils(Context context) {
		mContext = context;
	}

	public String getDeviceID() {
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Uses ANDROID_ID when the system has one; otherwise uses the per-install UUID from Utils,
		// which is created and stored on first use.
		return id == null ? Utils.getInstance().getUUID(mContext) : id;
	}

	/** MCC + MNC of the network operator, "" when there is none. */
	public String getCarrierCode() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getNetworkOperator();
		return operator == null ? "" : operator;
	}

	public String getLanguageName() {
		return Common.getLanguageName(mContext);
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getModel() {
		return Build.MODEL;
	}

	/** Reads the phone number; the caller holds READ_PHONE_STATE. */
	@SuppressWarnings("MissingPermission")
	public static void loadPhoneNumber(Activity activity) {
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			mPhoneNumber = number == null ? "" : number;
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
