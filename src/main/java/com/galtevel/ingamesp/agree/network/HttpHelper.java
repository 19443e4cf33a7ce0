/*
 * Sends the user's consent choice for receiving information to the auth server's phone-agree
 * endpoint and reports the outcome through a listener. requestAgreement gathers device and phone
 * details into AgreementJsonData, turns them into JSON with Gson, encrypts that text, and wraps it
 * as field "p" of a JSON body. The inner AsyncJson task posts the body off the main thread while a
 * progress dialog is shown. The singleton holds the listener and an isLoading flag shared with the
 * task. The flag is set when a request starts and cleared on completion, on failure to start, or
 * on cancellation, and calls made while it is set are ignored.
 */
package com.galtevel.ingamesp.agree.network;

import android.content.Context;
import android.os.AsyncTask;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.SingleTon;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.network.HttpRequest;
import com.galtevel.ingamesp.GaltevelInGameSP;
import com.google.gson.Gson;

import org.json.JSONObject;

public class HttpHelper {
	
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_AUTH_TOKEN_NOT_EXISTS = 1;
	public static final int RESULT_BAD_REQUEST = 400;
	public static final int RESULT_NOT_FOUND = 404;
	public static final int RESULT_INTERNAL_SERVER_ERROR = 500;
	public static final int RESULT_UNKNOWN_ERROR = 8999;

	private static final int HTTP_STATUS_OK = 200;
	private static final int ConnTimeOut = 10;
	private static final int ReadTimeOut = 10;

	private static HttpHelper mInstance;

	private HttpHelperListener mHttpHelperListener = null;
	private boolean isLoading = false;

	public interface HttpHelperListener {
		void onSuccess(ResultData result);
		void onFailure(ResultData result);
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized HttpHelper getInstance() {
		if (mInstance == null)
			mInstance = new HttpHelper();
		return mInstance;
	}

	public static class ResultData {
		public int httpStatus = 0;	//HTTP status code
		public String resultMsg;
		public int resultCode = 0;
		public String resultBody;
	}

	/**
	 * Fills the request from StatusUtils for the given context and from the fixed game id.
	 */
	AgreementJsonData createData(Context context, boolean isAgree) {
		StatusUtils sUtils = new StatusUtils(context);
		AgreementJsonData data = new AgreementJsonData();

		data.GameId				= CoreConstants.GAME_ID;
		data.DeviceId			= sUtils.getDeviceID();
		data.Phone				= sUtils.getPhoneNumber();
		data.NewIsActive		= isAgree ? "Y" : "N";
		data.MobileNetwork		= sUtils.getCarrierCode();
		data.DeviceModelName	= sUtils.getModel();
		return data;
	}

	////////////////////////////////////////////////////////////////////////////////////
	//							Service Agree
	////////////////////////////////////////////////////////////////////////////////////
	/**
	 * User agree or not  
	 * @param context
	 * @param isAgree sent as NewIsActive "Y" or "N"
	 * @param mHttpHelperListener
	 */
	public void requestAgreement(Context context, boolean isAgree
			, HttpHelperListener mHttpHelperListener) {

		AgreementJsonData pData = createData(context, isAgree);
		Gson gson = new Gson();
		String p = gson.toJson(pData);

		// A call made while a request is in flight returns without doing anything, so its listener
		// is never notified.
		if (!isLoading) {
			isLoading = true;
			// The listener is kept in the field because AsyncJson is built with the one-argument
			// constructor, so onPostExecute falls back to this field.
			this.mHttpHelperListener = mHttpHelperListener;

			JSONObject jsonObj = new JSONObject();
			JSONObject jsonObjBaseUrl = new JSONObject();
			try {
				String authURL = CoreConstants.BaseURL.AUTH_URL + "/auth/phone/agree";
				jsonObjBaseUrl.put("url", authURL);
				
				Crypto crypt = new Crypto();
				String pAes = crypt.encryptWebAESToString(p);
				jsonObj.put("p", pAes);
				// Logs through AgreementJsonData.toString, which hides the phone number.
				CLog.d("", pData.toString());

				AsyncJson asyncJson = new AsyncJson(context);
				// Argument order matters: doInBackground reads the body from index 0 and the URL
				// from index 1.
				asyncJson.execute(jsonObj, jsonObjBaseUrl);
			} catch (Exception e) {
				// Clearing the flag lets a later call retry; the failure result has httpStatus 0
				// and the exception text as its body.
				isLoading = false;
				e.printStackTrace();
				ResultData rData = new ResultData();
				rData.resultBody = e.toString();
				this.mHttpHelperListener.onFailure(rData);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	//							Common Interface
	////////////////////////////////////////////////////////////////////////////////////
	class AsyncJson extends AsyncTask<JSONObject, Void, ResultData> {
		SingleTon mSingleTon = SingleTon.getInstance();
		private Context mContext = null;
		private HttpHelperListener privateListener;
		
		public AsyncJson(Context context){
			mContext = context;
		}
		
		public AsyncJson(Context context, HttpHelperListener mHttpHelperListener){
			mContext = context;
			privateListener = mHttpHelperListener;
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the post; onPostExecute or onCancelled dismisses it.
			mSingleTon.showProgressDialog(mContext, "Loading...");
		}
		
		@Override
		protected ResultData doInBackground(JSONObject... jsonObj) {

			ResultData rData = new ResultData();
			// Starts at 8999, so any early return or missing response reaches the failure branch
			// in onPostExecute, which treats only 200 as success.
			rData.httpStatus = HttpHelper.RESULT_UNKNOWN_ERROR ;

			String baseUrl = "";
			String p = "";
			
			String version = "";
			
			try {
				JSONObject jsonObjBaseUrl = jsonObj[1];
				baseUrl = jsonObjBaseUrl.getString("url");

				// The posted body is the wrapper object's JSON text, holding only the encrypted
				// "p" field.
				p = jsonObj[0].toString();
				
				version = "A." + GaltevelInGameSP.Version;

			} catch (Exception e) {
				e.printStackTrace();
				return rData;
			}

			HttpRequest.HttpHeader header = new HttpRequest.HttpHeader();
			header.addProperty("Content-Type", "application/json");
			header.addProperty("X-SDK-Version", version);

			HttpRequest.HttpResponse responseData = HttpRequest.doPost(baseUrl, p, header);

			// A response with null content keeps status 8999, so it is reported as a failure even
			// if the server answered 200.
			if (responseData != null && responseData.getContent() != null) {
				rData.httpStatus = responseData.getStatusCode();
				rData.resultBody = responseData.getContent();
			}

			return rData;
		}

		@Override
		protected void onPostExecute(ResultData rData) {
			mSingleTon.dismissProgressDialog();
			// Cleared before the callbacks so that a listener can start a new request from inside
			// them.
			isLoading = false;
			if (rData.httpStatus == HTTP_STATUS_OK) {
				if(privateListener !=null){
					privateListener.onSuccess(rData);
				} else {
					mHttpHelperListener.onSuccess(rData);
				}
			} else {
				if(privateListener !=null){
					privateListener.onFailure(rData);
				} else {
					mHttpHelperListener.onFailure(rData);
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Cancellation notifies no listener; it only frees the flag and the dialog.
			isLoading = false;
			super.onCancelled();
			
			mSingleTon.dismissProgressDialog();
		}	
	}

	/**
	 * Gson uses these field names as the JSON keys, so renaming a field changes the request body.
	 */
	class AgreementJsonData {
		int GameId;				// 게임 고유번호
		String DeviceId;		// (필수)단말고유번호
		String Phone;			// (필수)전화번호
		String NewIsActive;		// (필수)정보 수신동의 여부	Y/N
		String MobileNetwork;	// (필수)통신사

		String DeviceModelName;	// 단말모델명


		/**
		 * Writes a presence marker instead of the phone number and omits DeviceModelName, so the
		 * log line in requestAgreement does not carry the number.
		 */
		public String toString() {
			return "GameId=" + GameId
					+ ",DeviceId=" + DeviceId
					+ ",Phone=" + (((Phone == null) || (Phone.length() == 0)) ? "" : "PhoneNumber")
					+ ",NewIsActive=" + NewIsActive
					+ ",MobileNetwork=" + MobileNetwork;
		}
	}
}
