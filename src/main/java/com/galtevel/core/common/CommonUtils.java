/*
 * Converts a Bundle's top-level entries into the text of a JSON object, passing each value through
 * JSONObject.wrap.
 */
package com.galtevel.core.common;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	public static String toJson(Bundle bundle) throws JSONException {
		JSONObject json = new JSONObject();
		for (String key : bundle.keySet()) {
			// wrap gives null for values it cannot convert, and putting null drops the key, so
			// such entries are left out.
			json.put(key, JSONObject.wrap(bundle.get(key)));
		}
		return json.toString();
	}
}
