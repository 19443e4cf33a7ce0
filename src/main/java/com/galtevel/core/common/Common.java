/*
 * Language choice stored in "galtevel.pref.common" under "languageName". A stored non-empty value
 * wins; otherwise the default locale's language code is used. Text does not read this value and
 * follows the device locale only.
 */
package com.galtevel.core.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The language the SDK shows and sends: one set with setLanguageName, else the device's.
 */
public class Common {

	private static final String PREF_NAME = "galtevel.pref.common";

	public static String getLanguageName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String language = pref.getString("languageName", "");
		// Saving "" through setLanguageName falls back to the device language, for example "ko"
		// under a Korean locale.
		return language.isEmpty() ? Locale.getDefault().getLanguage() : language;
	}

	public static void setLanguageName(Context context, String languageName) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putString("languageName", languageName).commit();
	}
}
