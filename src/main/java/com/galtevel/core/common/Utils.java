/*
 * Display and identity helpers. The UUID is stored in "galtevel.pref.common" under "uuid", the
 * same file where Common keeps the language.
 */
package com.galtevel.core.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Utils {

	private static Utils mInstance = new Utils();

	public static Utils getInstance() {
		return mInstance;
	}

	public int PixelFromDP(Context context, int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.0, so 5 rather than a truncated 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** One UUID kept per install. */
	public String getUUID(Context context) {
		SharedPreferences pref = context.getSharedPreferences("galtevel.pref.common", Context.MODE_PRIVATE);
		String uuid = pref.getString("uuid", null);
		// Only the first call generates and commits an id; later calls read it back, so the value
		// stays fixed until the preference is cleared.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			pref.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
