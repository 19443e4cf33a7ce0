/*
 * Keeps push state in the private "push_pref" SharedPreferences as paired static getters and
 * setters, each opening the file anew so any caller sees the latest value. Setters use commit,
 * which writes synchronously and returns whether the write succeeded.
 */
package com.galtevel.push.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PushCommon
{
	public static long getPromotionTime(final Context context) {
		SharedPreferences pref = context.getSharedPreferences("push_pref",
				Context.MODE_PRIVATE);
		// Reads as 1 when no promotion time has been stored.
		return pref.getLong("promotionCopy", 1);
	}

	public static boolean setPromotionTime(final Context context,
			final long timeCopy) {
		SharedPreferences pref = context.getSharedPreferences("push_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong("promotionCopy", timeCopy);
		return edit.commit();
	}

	public static boolean isRegisteredGaltevelServer(final Context context) {
		SharedPreferences pref = context.getSharedPreferences("push_pref",
				Context.MODE_PRIVATE);
		// Defaults to false, so until a server request succeeds the push update always contacts
		// the server.
		return pref.getBoolean("isRegisteredGaltevelServer", false);
	}

	public static boolean setRegisteredGaltevelServer(final Context context,
			boolean isRegistered) {
		SharedPreferences pref = context.getSharedPreferences("push_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("isRegisteredGaltevelServer", isRegistered);
		return edit.commit();
	}

	public static String getGCMProjectNumber(final Context context) {
		SharedPreferences pref = context.getSharedPreferences("push_pref",
				Context.MODE_PRIVATE);
		return pref.getString("GCMProjectNumber", "");
	}

	public static boolean setGCMProjectNumber(final Context context,
			String gcmProjectNumber) {
		SharedPreferences pref = context.getSharedPreferences("push_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("GCMProjectNumber", gcmProjectNumber);
		return edit.commit();
	}
	
	public static boolean isPushEnable(final Context context) {
		SharedPreferences pref = context.getSharedPreferences("push_pref",
				Context.MODE_PRIVATE);
		// Defaults to true: push counts as enabled until the user's choice is stored.
		return pref.getBoolean("PushEnable", true);
	}

	public static boolean setPushEnable(final Context context,
			boolean isPush) {
		SharedPreferences pref = context.getSharedPreferences("push_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("PushEnable", isPush);
		return edit.commit();
	}
}
