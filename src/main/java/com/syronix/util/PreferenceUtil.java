/*
 * Each instance call opens the preferences again; getters answer an empty string or
 * Integer.MIN_VALUE for values never stored, and the put methods commit at once.
 */
package com.syronix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The GCM registration id and the app version it was stored under, in the private preferences
 * file "gcm_pref".
 */
public class PreferenceUtil
{
	private final SharedPreferences mPref;

	private PreferenceUtil(Context context) {
		mPref = context.getSharedPreferences("gcm_pref", Context.MODE_PRIVATE);
	}

	public static PreferenceUtil instance(Context context) {
		return new PreferenceUtil(context);
	}

	public String regId() {
		return mPref.getString("registration_id", "");
	}

	public int appVersion() {
		// An absent version reads as Integer.MIN_VALUE, which differs from any real app version
		// code.
		return mPref.getInt("appVersion", Integer.MIN_VALUE);
	}

	public void putRegId(String regId) {
		mPref.edit().putString("registration_id", regId).commit();
	}

	public void putAppVersion(int appVersion) {
		mPref.edit().putInt("appVersion", appVersion).commit();
	}
}
