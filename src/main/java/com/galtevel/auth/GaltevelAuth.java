/*
 * Guest sign-in around one shared instance. initAuth must run first, because every other method
 * uses the activity and listener it stores. checkAutoLogin reads a stored user key and reports
 * either success or ERROR_NO_LOGIN, with no network call. showGuestLoginView asks the user, and on
 * OK requestGuestLogin posts the game id and device id on a background task, then stores the
 * returned key back on the main thread. The key lives in two places kept in step: the "userKey"
 * preference and CoreConstants.USER_KEY, and logout clears both.
 */
package com.galtevel.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.network.HttpRequest;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.agree.AgreeViewListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Guest sign-in. The user key the sign-in server gives is kept until logout.
 */
public class GaltevelAuth {

	/**
	 * Codes passed to GaltevelAuthListener.onLoginFailed; GaltevelAuthListenerForUnity forwards
	 * them to Unity as decimal text.
	 */
	public static final int ERROR_NO_LOGIN = 1;
	public static final int ERROR_CANCELED = 2;
	public static final int ERROR_NETWORK = 3;

	/**
	 * Same file name that AuthCommon uses, so the user key and the SMS choice share one preference
	 * file.
	 */
	private static final String PREF_NAME = "galtevel.pref.auth";
	private static final String USER_KEY = "userKey";

	private static GaltevelAuth mInstance = new GaltevelAuth();

	/** Told when the older agreement screen closes. */
	public AgreeViewListener mAgreeViewListener;

	private Activity mActivity;
	private GaltevelAuthListener mListener;

	private GaltevelAuth() {
	}

	public static synchronized GaltevelAuth getInstance() {
		if (mInstance == null)
			mInstance = new GaltevelAuth();
		return mInstance;
	}

	/**
	 * Must run before checkAutoLogin, showGuestLoginView or logout, since all of them dereference
	 * mListener; a second call replaces both fields.
	 */
	public void initAuth(Activity activity, GaltevelAuthListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	private SharedPreferences pref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void checkAutoLogin() {
		// With an empty default, a missing key and a stored empty key both count as not logged in.
		String userKey = pref(mActivity).getString(USER_KEY, "");
		if (userKey.isEmpty()) {
			mListener.onLoginFailed(ERROR_NO_LOGIN);
		} else {
			// Copies the key into the shared constant, so other modules see the signed-in user
			// without reading preferences.
			CoreConstants.USER_KEY = userKey;
			mListener.onLoginSuccess(userKey);
		}
	}

	public void showGuestLoginView() {
		// Not cancelable, so the user must press a button: the listener hears either the result of
		// a login attempt or ERROR_CANCELED. Texts 20 and 21 are the title and question; 7 and 8
		// are OK and Cancel.
		new AlertDialog.Builder(mActivity)
				.setTitle(Text.values[20])
				.setMessage(Text.values[21])
				.setCancelable(false)
				.setPositiveButton(Text.values[7], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestGuestLogin();
					}
				})
				.setNegativeButton(Text.values[8], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onLoginFailed(ERROR_CANCELED);
					}
				}).create().show();
	}

	private void requestGuestLogin() {
		// A JSONException here is only logged, and the request then goes out without the field
		// that failed.
		final JSONObject body = new JSONObject();
		try {
			body.put("GameId", CoreConstants.GAME_ID);
			body.put("DeviceId", new StatusUtils(mActivity).getDeviceID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpRequest.HttpHeader header = new HttpRequest.HttpHeader();
				header.addProperty("Content-Type", "application/json");
				// Runs off the main thread. A null response, any status other than 200, no body,
				// or a body without a "UserKey" string all end as null.
				HttpRequest.HttpResponse response = HttpRequest.doPost(CoreConstants.BaseURL.AUTH_URL + "/auth/guest", body.toString(), header);
				if (response == null || response.getStatusCode() != 200 || response.getContent() == null)
					return null;
				try {
					return new JSONObject(response.getContent()).getString("UserKey");
				} catch (JSONException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String userKey) {
				// Runs on the main thread; a null or empty key is reported as ERROR_NETWORK and
				// nothing is stored.
				if (userKey == null || userKey.isEmpty()) {
					mListener.onLoginFailed(ERROR_NETWORK);
					return;
				}
				// commit writes synchronously, so the key is on disk before the listener hears
				// success, and a later checkAutoLogin finds it.
				pref(mActivity).edit().putString(USER_KEY, userKey).commit();
				CoreConstants.USER_KEY = userKey;
				mListener.onLoginSuccess(userKey);
			}
		}.execute();
	}

	/**
	 * Preferences come from the given activity, but the listener still comes from initAuth.
	 */
	public void logout(Activity activity) {
		pref(activity).edit().remove(USER_KEY).commit();
		CoreConstants.USER_KEY = "";
		mListener.onLogout();
	}
}
