/*
 * Stores the agreement screen's SMS choice as an int under "smsAgreement", in the same preference
 * file where GaltevelAuth keeps the user key.
 */
package com.galtevel.auth.common;

import android.content.Context;

public class AuthCommon {

	private static final String PREF_NAME = "galtevel.pref.auth";

	/** The SMS choice of the agreement screen: 1 yes, 2 no, 0 none. */
	public static void setSMSAgreement(Context context, int value) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt("smsAgreement", value).commit();
	}
}
