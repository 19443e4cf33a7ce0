/*
 * Opens the library's in-app web pages (terms agreement, notice and event boards, coupons, banners
 * and plain pages) by launching CWebViewActivity with a URL, a view type, a title and a body
 * string for the page. Each public show method picks a URL and type, then funnels into the private
 * four-argument startActivity, which chooses one of three body builders by type. The controller is
 * a singleton, but every field is static, so the user and market values stored by the coupon
 * methods are shared by all callers and stay until the next coupon call. getInstance rebuilds the
 * game ID and the board and coupon URLs from the constants on every call.
 */
package com.galtevel.cwebview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.common.Utils;
import com.galtevel.cwebview.option.WebViewType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CWebViewController {
	
	private static final String APPEND_URL = "/GameAgree/v";
		
	// 약관 동의 화면 테마가 Almond 인 경우 
	private static final int THEME_ALMOND = 1;
	
	// 약관 동의 화면 테마가 Choco 인 경우 
	private static final int THEME_CHOCO = 2;
	

	/**
	 * Set only by the two coupon methods and read by paramsByJson during that same call, so they
	 * must be assigned before startActivity runs.
	 */
	private static String mUserKey;
	private static String mUserId; 
	private static int mPlatformId;
	private static int mMarketId;
	
	private static String mGameId = CoreConstants.GAME_ID + "";
	private static String mNewsNoticeUrl = WebViewType.NEWS_URL + WebViewType.NEWS_NOTICE_URL;
	private static String mNewsEventUrl = WebViewType.NEWS_URL + WebViewType.NEWS_EVENT_URL;
	private static String mCouponUrl = CoreConstants.BaseURL.COUPON_URL + "/Promotion/List";
	
	protected static CWebViewListener mCWebViewListener;
	
	private static CWebViewController instance = new CWebViewController();
	/**
	 * The URL fields are recomputed here on each call, so any change to the constants takes effect
	 * from the next getInstance call.
	 */
	public static synchronized CWebViewController getInstance() {
		if(instance == null)
			instance = new CWebViewController();
		
		mGameId = CoreConstants.GAME_ID + "";
		mNewsNoticeUrl = WebViewType.NEWS_URL + WebViewType.NEWS_NOTICE_URL;
		mNewsEventUrl = WebViewType.NEWS_URL + WebViewType.NEWS_EVENT_URL;
		mCouponUrl = CoreConstants.BaseURL.COUPON_URL + "/Promotion/List";
		return instance;
	}

	private CWebViewController() {
		mNewsNoticeUrl = WebViewType.NEWS_URL + WebViewType.NEWS_NOTICE_URL;
		mNewsEventUrl = WebViewType.NEWS_URL + WebViewType.NEWS_EVENT_URL;
	}
	
	/**
	 * Only the first non-null listener is kept, and later calls are ignored.
	 */
	public void setCWebViewListener(CWebViewListener listener) {
		if(mCWebViewListener == null)
			mCWebViewListener = listener;
	}
	
	public void showAgreementWebView(Context context, int theme) {
		// For theme 2 the URL is AGREE_URL + "/" + the language name + "/GameAgree/v2".
		String url = CoreConstants.BaseURL.AGREE_URL + "/" + Common.getLanguageName(context) + APPEND_URL + theme;
		
		startActivity(context, url, WebViewType.WEBVIEW_TYPE_AGREEMENT);
	}
    
	public void showNewsWebViewWithNotice(Context context) {
		startActivity(context, mNewsNoticeUrl, WebViewType.WEBVIEW_TYPE_NOTICE);
	}
	
	public void showNewsWebViewWithEvent(Context context) {
		startActivity(context, mNewsEventUrl, WebViewType.WEBVIEW_TYPE_NOTICE);
	}
	
	public void showCouponWebView(Context context, int platformId, String userKey, String userId, int marketId) {
		mPlatformId = platformId;
		mUserKey = userKey;
		mUserId = userId;
		mMarketId = marketId;
		startActivity(context, mCouponUrl, WebViewType.WEBVIEW_TYPE_COUPON);
	}
	
	public void showCouponWebViewForBanner(Context context, int platformId, String userKey, String userId, String eventId, int marketId) {
		mPlatformId = platformId;
		mUserKey = userKey;
		mUserId = userId;
		mMarketId = marketId;
		// The event ID is passed as the page URL itself, but the body is still the encrypted
		// coupon parameters.
		startActivity(context, eventId, WebViewType.WEBVIEW_TYPE_COUPON);
	}
	
	public void showNewsWebViewWithBanner(Context context, String bannerUrl) {
		startActivity(context, bannerUrl, WebViewType.WEBVIEW_TYPE_NOTICE);
	}
	
	public void showWebPageWebView(Context context, String url) {
		startActivity(context, url, WebViewType.WEBVIEW_TYPE_WEB_PAGE);
	}
	
	public void showWebPageWebView(Context context, String url, String titleName) {
		startActivity(context, url, WebViewType.WEBVIEW_TYPE_WEB_PAGE, titleName);
	}
	
	public static void setLanguageName(Context context, String languageCode) {
		Common.setLanguageName(context, languageCode);
	}
	private void startActivity(Context context, String url, int webViewType) {
		// Pages opened without a title show "EVENT".
		startActivity(context, url, webViewType, "EVENT");
	}
	
	private void startActivity(Context context, String url, int webViewType, String title) {
		Intent intent = new Intent();
		intent.setClass(context, CWebViewActivity.class);
		intent.putExtra(WebViewType.BUNDLE_EXTRA_NAME_WEBVIEW_TYPE, webViewType);
		intent.putExtra(WebViewType.BUNDLE_EXTRA_NAME_URL, url);
		intent.putExtra(WebViewType.BUNDLE_EXTRA_NAME_TITLE, title);
		
		String postData = "";
		// Only the coupon type encrypts its body, agreement sends plain device fields, and every
		// other type sends the game, language, carrier and device values.
		if( webViewType == WebViewType.WEBVIEW_TYPE_COUPON ) {
			postData = makeLocalDataForCoupon(context);
		}else if( webViewType == WebViewType.WEBVIEW_TYPE_AGREEMENT ) {
			postData = makePostDataForAgreement(context);
		}else {
			postData = makeLocalData(context);
		}
		
		intent.putExtra(WebViewType.BUNDLE_EXTRA_NAME_POST_DATA, postData);
		// NEW_TASK allows starting the activity from a Context that is not an Activity, and
		// CLEAR_TOP reuses an existing CWebViewActivity in the task by closing the screens above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private String makeLocalData(Context context) {

		final StatusUtils statusUtils = new StatusUtils(context);
		String postData = "";
		// Produces a query-style string such as
		// "&Gid=<game>&Ln=<lang>&Mcnc=<carrier>&dk=<device>", keys written exactly as the server
		// expects them.
		postData += "&Gid=" + mGameId + "&Ln=" + statusUtils.getLanguageName() + "&Mcnc=" + statusUtils.getCarrierCode() + "&dk=" + statusUtils.getDeviceID();
		
		return postData;		
	}
	
	private String makePostDataForAgreement(Context context) {
		final StatusUtils statusUtils = new StatusUtils(context);
		String postData = "";
		
		// Uses CoreConstants.GAME_ID directly rather than mGameId, so the value is not taken from
		// the cached field.
		postData = "gid=" + CoreConstants.GAME_ID;
		postData += "&duk=" + statusUtils.getDeviceID();
		postData += "&mf=" + Build.MANUFACTURER;
		postData += "&m=" + Build.MODEL;
		postData += "&os=" + "Android";
		postData += "&osv=" + Build.VERSION.RELEASE;
		
		return postData;
	}
	
	private String makeLocalDataForCoupon(Context context) {
		String paraData = paramsByJson(context);
		Crypto crypto = new Crypto();
		// The JSON is AES-encrypted and then URL-encoded so it can travel as the single form field
		// "p".
		String newParam = crypto.encryptWebAESToString(paraData);
		try {
			newParam = URLEncoder.encode(newParam, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// If UTF-8 were unsupported the ciphertext is sent without URL encoding.
			e1.printStackTrace();
		}
		return "p=" + newParam;
	}
	
	/**
	 *  시스템 시간 구함  
	 */	
	private String makeCurrentTime() {
		final Calendar cal = Calendar.getInstance();
		// Time is formatted in the device's default time zone, for example "2000-01-31 13:05:09".
		final SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		return dFormat.format(cal.getTime());
	}
	
	/**
	 *  파라메터 스트링 JSON 형식으로 변환
	 */
	private String paramsByJson(Context context) {
		Log.e("date", makeCurrentTime());
		String data = "";
		final StatusUtils statusUtils = new StatusUtils(context);
		String deviceId = statusUtils.getDeviceID();
		String uuid = Utils.getInstance().getUUID(context);		
		
		final JSONObject paramsJsonData = new JSONObject();

		try {
			paramsJsonData.put("Gid", mGameId);			
			paramsJsonData.put("Ln", statusUtils.getLanguageName());
			paramsJsonData.put("Mcnc", statusUtils.getCarrierCode());
			paramsJsonData.put("Dk", deviceId);
			// Pid is put as a number while Mid is turned into a string, so the two appear
			// differently typed in the JSON.
			paramsJsonData.put("Pid", mPlatformId);			
			paramsJsonData.put("Uk", mUserKey);
			paramsJsonData.put("Uid", mUserId);
			paramsJsonData.put("Duk", uuid);
			paramsJsonData.put("Dt", makeCurrentTime());
			paramsJsonData.put("Mid", mMarketId + "");
						
			data = paramsJsonData.toString();
		} catch (JSONException e) {
			// On a JSON error the empty string is returned and still goes to encryption.
			e.printStackTrace();
		}

		return data;
	}
}
