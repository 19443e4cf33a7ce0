/*
 * Reads and writes the push module's values through one shared instance; each call opens the
 * preferences again, and writes use commit, so they are on disk when the call returns. Getters
 * answer an empty string for a value never saved, which GCMUtils treats as absent.
 */
package com.galtevel.push.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push values kept in the private preferences file "push_utils".
 */
public class Utils {

	private static Utils mInstance = new Utils();

	public static Utils getInstance() {
		return mInstance;
	}

	private SharedPreferences pref(Context context) {
		return context.getSharedPreferences("push_utils", Context.MODE_PRIVATE);
	}

	public void savePnsID(Context context, String pnsId) {
		pref(context).edit().putString("pnsId", pnsId).commit();
	}

	/** The last combined push string sent to the server. */
	public void saveIsRegistered(Context context, String registered) {
		pref(context).edit().putString("isRegistered", registered).commit();
	}

	public void saveMainClassName(Context context, String mainClassName) {
		pref(context).edit().putString("mainClassName", mainClassName).commit();
	}

	public String getMainClassName(Context context) {
		return pref(context).getString("mainClassName", "");
	}

	public void savePackageName(Context context, String packageName) {
		pref(context).edit().putString("packageName", packageName).commit();
	}

	public String getPackageName(Context context) {
		return pref(context).getString("packageName", "");
	}

	/** True when currentToken differs from the one kept, which it then keeps. */
	public boolean isChangedPushToken(Context context, String currentToken) {
		// currentToken must not be null; the first token ever checked counts as changed, and the
		// same token checked twice answers true, then false.
		if (currentToken.equals(pref(context).getString("isRegistered", "")))
			return false;
		saveIsRegistered(context, currentToken);
		return true;
	}
}
