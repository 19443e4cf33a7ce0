/*
 * Runs one-time purchases and subscriptions through the Play Store billing service that initialize
 * binds. buy asks the service for a buy intent, keeps the product, type, option, tracking code and
 * callback in static fields, and starts PayActivity. PayActivity hands the store's answer to
 * onPurchaseResult, which builds a PayInfo, stores it and calls the callback. setActivity must
 * come before initialize, and a buy before the service connects fails with ERROR_NOT_READY. Only
 * one purchase can be pending, because a second accepted buy overwrites the static fields.
 */
package com.galtevel.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * In-app payments through the Play Store's billing service. Bought products stay in
 * UnfinshedPayInfoStorage until the game deletes them by order id. Each step is traced to the IAP
 * log server.
 */
public class GaltevelPay {

	/**
	 * Codes handed to IPayCallback.onFailed; fail logs each as code + 1, keeping 0 for the request
	 * and 1 for the purchase, e.g. ERROR_CANCELED 3 is logged as 4.
	 */
	public static final int ERROR_NOT_READY = 1;
	public static final int ERROR_STORE = 2;
	public static final int ERROR_CANCELED = 3;

	private static final int BILLING_API_VERSION = 3;
	/**
	 * The item types the billing service takes; a TYPE_SUBS purchase is passed to PayInfo as 1,
	 * any other as 0.
	 */
	private static final String TYPE_INAPP = "inapp";
	private static final String TYPE_SUBS = "subs";

	public static class IAPBaseInfo {
		public int gameId;
		public String appCode = "";
		public int pgId;
		public String apiPublicKey = "";
		public boolean isTestPay;
	}

	/**
	 * initialize fills a new IAPBaseInfo and only then replaces this one; until then the field
	 * holds an object with default values.
	 */
	public static IAPBaseInfo iapBaseInfo = new IAPBaseInfo();

	private static Activity mActivity;
	private static IInAppBillingService mService;

	/** The purchase the store's buy screen is answering. */
	private static String mProductId;
	private static String mProductType;
	private static String mOptionParam;
	private static String mTrackingCode;
	private static IPayCallback mCallback;

	/**
	 * mService is null until the connection arrives and again after a disconnect; buy and
	 * requestProductInfo check it before each call.
	 */
	private static final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public static void setActivity(Activity activity) {
		mActivity = activity;
	}

	public static void initialize(int pgId, String appCode, String apiPublicKey, boolean isTestPay) {
		IAPBaseInfo info = new IAPBaseInfo();
		info.gameId = CoreConstants.GAME_ID;
		info.appCode = appCode;
		info.pgId = pgId;
		info.apiPublicKey = apiPublicKey;
		info.isTestPay = isTestPay;
		iapBaseInfo = info;

		// setPackage makes the bind resolve only inside the Play Store package.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// mActivity is read here, so setActivity, which GaltevelSDK.Core.initialize calls, has to
		// come first; the application context keeps the binding from hanging on one activity's
		// life.
		mActivity.getApplicationContext().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public static void pay(String productId, String productInfo, String optionParam, IPayCallback callback) {
		buy(productId, TYPE_INAPP, optionParam, callback);
	}

	public static void subscribe(String productId, String optionParam, IPayCallback callback) {
		buy(productId, TYPE_SUBS, optionParam, callback);
	}

	private static void buy(String productId, String type, String optionParam, IPayCallback callback) {
		// A fresh UUID links every log line of this purchase and goes to the store as the
		// developer payload.
		String trackingCode = UUID.randomUUID().toString();
		// The request is logged before the readiness check, so even a purchase that fails at once
		// leaves a status 0 line followed by its error line.
		HttpHelper.sendLog(HttpHelper.LogType.PayLogType, 0, productId, "request " + type, optionParam, trackingCode);
		if (mService == null || mActivity == null) {
			fail(callback, ERROR_NOT_READY, "", "billing service not connected", trackingCode);
			return;
		}
		try {
			Bundle buyBundle = mService.getBuyIntent(BILLING_API_VERSION, mActivity.getPackageName(), productId, type, trackingCode);
			// 0 is the billing API's OK; any other code reaches the game as ERROR_STORE with the
			// code as detail, e.g. a response of 1 gives onFailed(2, "1", ...).
			int response = buyBundle.getInt("RESPONSE_CODE");
			if (response != 0) {
				fail(callback, ERROR_STORE, String.valueOf(response), "store refused the purchase", trackingCode);
				return;
			}
			// The pending purchase is saved only after the store accepted it, so a refused request
			// leaves an earlier purchase's fields alone; onPurchaseResult reads them when
			// PayActivity reports back.
			mProductId = productId;
			mProductType = type;
			mOptionParam = optionParam;
			mTrackingCode = trackingCode;
			mCallback = callback;
			PendingIntent buyIntent = buyBundle.getParcelable("BUY_INTENT");
			// The buy intent must be started for a result from an activity, so it travels to
			// PayActivity as an extra.
			mActivity.startActivity(new Intent(mActivity, PayActivity.class).putExtra(PayActivity.EXTRA_BUY_INTENT, buyIntent));
		} catch (RemoteException e) {
			fail(callback, ERROR_STORE, "", e.toString(), trackingCode);
		}
	}

	/** The store's buy screen answered. */
	static void onPurchaseResult(int resultCode, Intent data) {
		// The callback is taken and cleared first, so a second result, or one with no purchase
		// pending, returns without calling anyone.
		IPayCallback callback = mCallback;
		mCallback = null;
		if (callback == null)
			return;
		// A missing intent counts as response -1, so a result with no data reaches the game as
		// canceled with detail "-1".
		int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", -1);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// Success needs all three: activity result OK, store code 0 and purchase data present;
		// anything else is ERROR_CANCELED.
		if (resultCode != Activity.RESULT_OK || response != 0 || purchaseData == null) {
			fail(callback, ERROR_CANCELED, String.valueOf(response), "purchase not completed", mTrackingCode);
			return;
		}
		try {
			// The order id in the store's purchase JSON is the key deletePayInfo later removes the
			// entry by; JSON without it ends in ERROR_STORE below.
			String orderId = new JSONObject(purchaseData).getString("orderId");
			PayInfo payInfo = new PayInfo(iapBaseInfo.appCode, mProductId, iapBaseInfo.isTestPay ? 1 : 0, mOptionParam,
					iapBaseInfo.pgId, purchaseData, mTrackingCode, orderId, TYPE_SUBS.equals(mProductType) ? 1 : 0, 0);
			// The record is written before the purchase log and onSuccess, so it already exists
			// when the game's handler runs.
			storage().putWithCheckManualProcess(payInfo);
			HttpHelper.sendLog(payInfo, HttpHelper.LogType.PayLogType, 1, mProductType, "purchased", purchaseData);
			callback.onSuccess(payInfo);
		} catch (JSONException e) {
			fail(callback, ERROR_STORE, "", e.toString(), mTrackingCode);
		}
	}

	/**
	 * Every failure takes this path: a local error log, a server log line with status errorCode +
	 * 1, then the callback, which must not be null.
	 */
	private static void fail(IPayCallback callback, int errorCode, String errorDetailCode, String errorMessage, String trackingCode) {
		CLog.e(HttpHelper.tag, errorCode + " " + errorDetailCode + " " + errorMessage);
		HttpHelper.sendLog(HttpHelper.LogType.PayLogType, errorCode + 1, errorDetailCode, errorMessage, null, trackingCode);
		callback.onFailed(errorCode, errorDetailCode, errorMessage);
	}

	/** Answers the products' details (of one-time products and subscriptions) as a JSON array. */
	public static void requestProductInfo(String[] productIds, IProductCallback callback) {
		// Both item types are queried with the same id list and their details merged into one
		// array; a type that fails or answers non-zero adds nothing, and with no service the
		// callback gets "[]".
		JSONArray details = new JSONArray();
		if (mService != null) {
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Arrays.asList(productIds)));
			for (String type : new String[] { TYPE_INAPP, TYPE_SUBS }) {
				try {
					Bundle answer = mService.getSkuDetails(BILLING_API_VERSION, mActivity.getPackageName(), type, query);
					if (answer.getInt("RESPONSE_CODE") == 0) {
						for (String product : answer.getStringArrayList("DETAILS_LIST")) {
							details.put(new JSONObject(product));
						}
					}
				} catch (RemoteException | JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The callback always runs, on the caller's thread, after both queries.
		callback.onResponse(details.toString());
	}

	/**
	 * A new storage object on every call, built from the activity and iapBaseInfo.pgId, so
	 * initialize must have run first.
	 */
	private static UnfinshedPayInfoStorage storage() {
		return new UnfinshedPayInfoStorage(mActivity, iapBaseInfo.pgId);
	}

	/**
	 * Unlike the static methods, this and deletePayInfo run on an instance; GaltevelSDK keeps one
	 * in Pay.pay.
	 */
	public String getUnfinishedPayInfosAsString() {
		String payInfos = storage().read().toString();
		HttpHelper.sendLog(HttpHelper.LogType.GetUnfinshedPayInfosLogType, 0, "", "", payInfos, "");
		return payInfos;
	}

	public String deletePayInfo(String orderId) {
		String payInfo = storage().remove(orderId);
		// Logs status 2 when no entry had that order id (remove answered null), else 0; the
		// removed entry's text is logged and returned.
		HttpHelper.sendLog(HttpHelper.LogType.DeletePayInfoLogType, payInfo == null ? 2 : 0, orderId, "", payInfo, "");
		return payInfo;
	}
}
