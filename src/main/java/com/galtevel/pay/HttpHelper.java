/*
 * Builds payment trace records and posts them as JSON over HTTP, and also forwards payment info
 * with device build fields to a game-server endpoint. Trace records come either from a PayInfo
 * through createLog or from global state in GaltevelPay.iapBaseInfo and CoreConstants. Both paths
 * run setStackTrace and then the varargs sendLog, which converts every record with Gson into one
 * JSONArray and posts it on a new background thread. All traffic goes through processNetworkTask,
 * which chooses GET or POST by whether a body is given. The game-server calls run on the caller's
 * thread and return null on any failure.
 */
package com.galtevel.pay;

import android.os.Build;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.network.HttpRequest;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class HttpHelper {

	/**
	 * Shared prefix for the LogType constants, so PayLogType is this prefix followed by "pay".
	 */
	private static String LogType1 = "iap-sdk-";
	public final static String tag = "GaltevelPay";
	/**
	 * Gson turns these field names into JSON keys in sendLog, so renaming a field changes the
	 * uploaded payload.
	 */
	public static class PayLogData {
		String logType;
		int gameId;
		String appCode;
		String userKey;
		int code;
		String extraData;
		String message;
		String data;
		String stackTrace;
		String trackingCode;
		int worldCode;
		int serverCode;
		String charKey;
	}
	
	/**
	 * extraValue carries the JSON string of device build fields built in sendMsgToGameServer.
	 * Fields the PayInfo constructor does not take, such as gameId, userKey or worldCode, are read
	 * again from CoreConstants when this object is built, not copied from payInfo.
	 */
	public static class PayInfoForTestGameServer extends PayInfo {
		public final String extraValue;
		
		public PayInfoForTestGameServer(PayInfo payInfo, String extraValue) {
			super(payInfo.appCode,payInfo.productId,
					payInfo.isTestPay,payInfo.optionResult,payInfo.payMarketId,payInfo.receipt ,payInfo.trackingCode, payInfo.orderId, payInfo.productType, payInfo.getCheckManualProcess());
			this.extraValue = extraValue;
		}		
	}
	int logType = 0;
	
	public interface LogType {
		String PayLogType = LogType1 + "pay";
		String GetUnfinshedPayInfosLogType = LogType1 + "get_unfinshed_payinfos";
		String DeletePayInfoLogType = LogType1 + "delete_payinfo";
	}
	private HttpHelper() {}

	/**
	 * Identity fields come from payInfo rather than global state, so the log names the user and
	 * server captured when that PayInfo was made.
	 */
	public static PayLogData createLog(PayInfo payInfo, String logType, int code, String extraData, String message, String data){
		PayLogData log = new PayLogData();
		
		log.logType = logType;
		log.gameId = payInfo.gameId;
		log.appCode = payInfo.appCode;
		log.userKey = payInfo.userKey;
		log.trackingCode = payInfo.trackingCode;
		log.code = code;
		log.message = message;
		log.data = data;
		log.extraData = extraData;
		log.stackTrace = PayContants.VersionName;
		log.worldCode = payInfo.worldCode;
		log.serverCode = payInfo.serverCode;
		log.charKey = payInfo.charKey;
		setStackTrace(code, log);
		return log;
	}
	
	/**
	 * Codes 0 and 1 keep only the version name. For example, code 2 appends a newline and then one
	 * line per frame of the current thread, and the frames include getStackTrace and setStackTrace
	 * themselves.
	 */
	private static void setStackTrace(int code, PayLogData d) {
		if(code > 1){
			StackTraceElement[] trace = Thread.currentThread().getStackTrace();
			if(trace != null) { 
				d.stackTrace = d.stackTrace + "\n" ;
				StringBuilder builder = new StringBuilder();
				for (StackTraceElement element : trace) {
					builder.append(element).append("\n");
				}
								
				d.stackTrace = d.stackTrace + builder.toString();
			}
		}
	}
	/**
	 * Used when no PayInfo exists. gameId and appCode come from GaltevelPay.iapBaseInfo, which
	 * must be non-null here. User, world, server and char values are read from CoreConstants at
	 * call time.
	 */
	public static void sendLog(String logType, int code, String extraData, String message, String data, String trackingCode) {
		PayLogData d = new PayLogData();
		d.logType = logType;
		d.code = code;
		d.message = message;
		d.data = data;
		d.extraData = extraData;
		d.stackTrace = PayContants.VersionName;
		
		GaltevelPay.IAPBaseInfo bInfo = GaltevelPay.iapBaseInfo;
		d.gameId = bInfo.gameId;
		d.appCode = bInfo.appCode;
		d.userKey = CoreConstants.USER_KEY;
		d.trackingCode = trackingCode;
		d.worldCode = CoreConstants.WorldCode;
		d.serverCode = CoreConstants.ServerCode;
		d.charKey = CoreConstants.CharKey;
		setStackTrace(code, d);
		sendLog(d);
	}

	public static void sendLog(PayInfo payinfo, String logType, int code, String extraData, String message, String data) {		
		// A null payinfo sends nothing and reports nothing.
		if(payinfo != null) {
			PayLogData d = createLog(payinfo, logType, code, extraData, message, data);
			sendLog(d);
		}
	}
	public static void sendLog(PayLogData... pd) {
		if(pd == null || pd.length == 0) return;
		final JSONArray jsonArray = new JSONArray();
		for(int i = 0; i < pd.length; i ++) {
			// Each record goes from Java object to Gson string to JSONObject. One conversion
			// failure returns early, so none of the batch is sent.
			try {
			    // convert java object to JSON format
			    JSONObject jsonObject = new JSONObject(new Gson().toJson(pd[i]));			    
			    jsonArray.put(jsonObject);
			} catch (JSONException e) {
			    e.printStackTrace();
			    return;
			}
		}
		// Upload runs off the calling thread, so sendLog returns before it finishes. Failures are
		// only printed, with no retry.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					processNetworkTask(CoreConstants.BaseURL.IAP_LOG_URL + "/api/AiapTraces", jsonArray.toString());
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * Blocks on the network on the calling thread. Any exception is printed and null is returned,
	 * so null means either a failure or no response.
	 */
	static String sendMsgToGameServer(PayInfo payInfo) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put( "Build.MANUFACTURER", Build.MANUFACTURER );
		hm.put( "Build.VERSION.RELEASE", Build.VERSION.RELEASE );
		hm.put( "Build.MODEL", Build.MODEL );
		PayInfoForTestGameServer newPayInfo = new PayInfoForTestGameServer(payInfo,new JSONObject(hm).toString());
		String s = null;
		try{
			s = processNetworkTask("http://qa-iap-gameapi.example/api/PaymentReceiver", new Gson().toJson(newPayInfo));
			
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return s;
	}
	
	/**
	 * Sends all entries in one POST with the same device fields. payInfos must be non-null.
	 */
	static String sendMsgToGameServer(PayInfo[] payInfos) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put( "Build.MANUFACTURER", Build.MANUFACTURER );
		hm.put( "Build.VERSION.RELEASE", Build.VERSION.RELEASE );
		hm.put( "Build.MODEL", Build.MODEL );
		JSONArray jsonArray = new JSONArray();
		
		for(int i = 0; i < payInfos.length; i ++ ) {
			PayInfoForTestGameServer newPayInfo = new PayInfoForTestGameServer(payInfos[i],new JSONObject(hm).toString());
			jsonArray.put(newPayInfo);
		}
		String s = null;
		try{
			s = processNetworkTask("http://qa-iap-gameapi.example/api/PaymentReceiver", jsonArray.toString());
			
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return s;
	}
	
	/**
	 * A null param selects GET, otherwise POST with a JSON content type. Returns null when
	 * HttpRequest yields no response, and exceptions propagate to the caller.
	 */
	public static String processNetworkTask(String destURL, String param) throws Exception
	{
		HttpRequest.HttpHeader header = new HttpRequest.HttpHeader();
		header.addProperty("Content-Type", "application/json");
		HttpRequest.HttpResponse hResponse;
		if(param == null) {
			hResponse = HttpRequest.doGet(destURL, header);
		} else {
			hResponse = HttpRequest.doPost(destURL, param, header);	
		}
		String response = null;
		if ( hResponse != null ){			
			response = hResponse.getContent();			
		}	

		return response;
	}	
}
