/*
 * Keeps unfinished PayInfo records for one payment market as a JSON array in a single
 * Base64-encoded file under the app's files directory. Each operation reads the whole file,
 * changes the array in memory, and rewrites the whole file. putWithCheckManualProcess adds entries
 * and remove takes one out by orderId, returning its JSON.
 */
package com.galtevel.pay;

import android.content.Context;
import android.util.Base64;

import com.galtevel.core.common.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnfinshedPayInfoStorage {
	private final String tag = "UnfinshedPayInfoStorage";
	private File file;
	public UnfinshedPayInfoStorage(Context context, int payMarketId) {
		File dir = new File(context.getFilesDir(), "galtevel/pay/");
		
		
		// One file per market, so payMarketId 3 gives the file "unfinshed_payinfos_3".
		file = new File(dir, "unfinshed_payinfos_" + payMarketId);
		if(!dir.exists()) {
			dir.mkdirs();
		}
		// Seeds a new file with an encoded empty JSON object. The first read fails to parse it as
		// an array and rewrites it as an empty array.
		if(!file.exists()) {
			try {
				write(new JSONObject().toString());
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Never returns null. A missing file, unreadable content or non-array content yields an empty
	 * array, which is also written back.
	 */
	public JSONArray read() {
		FileInputStream fi = null;
		JSONArray jsonArray = null;
		byte[] bytes = null;
		try {
			fi = new FileInputStream(file);
			bytes = new byte[fi.available()];
			fi.read(bytes);
		} catch(IOException e) {
			e.printStackTrace();
		} finally  {
			if(fi != null) {
				try {
					fi.close();
				} catch(IOException e) {}
			}
		}
		
		if(bytes != null) {
			String retString = new String(Base64.decode(bytes, Base64.DEFAULT));
			CLog.d(tag, "[read]" + retString );
			try {
				jsonArray = new JSONArray(retString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		if(jsonArray == null) {
			jsonArray = new JSONArray();
			try {
				write(jsonArray.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/**
	 * Replaces the file contents rather than appending, storing the Base64 of the text's bytes.
	 * Open and write errors propagate to the caller.
	 */
	private void write(String text) throws Exception {
		CLog.d(tag, "[write]" + text );
		FileOutputStream fo = null;
		
		try {
			fo = new FileOutputStream(file);			
			fo.write(Base64.encode(text.getBytes(), Base64.DEFAULT));
			
		} finally {
			if(fo != null) {
				try {
					fo.close();
				} catch(IOException e) {}
			}
		}
	}
	
	public void putWithCheckManualProcess(PayInfo payInfo) {
		JSONArray jsonArray = read();
		try {
			// Sets the flag on the caller's own object before storing. Existing entries are not
			// checked, so the same orderId can be stored twice.
			payInfo.setCheckManualProcess(1);
			jsonArray.put(new JSONObject(payInfo.toJsonString()));
			write(jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch ( Exception e ) {
			e.printStackTrace();
		}	
	}
	/**
	 * Returns the matched entry's JSON, or null when none matches, in which case the file is left
	 * untouched. If several entries share orderId, all are dropped and the last one is returned.
	 * Entries without an "orderId" throw in getString, are skipped, and so are also dropped
	 * whenever a match causes a rewrite.
	 */
	public String remove(String orderId) {
		String payInfo = null;
		JSONArray jsonArray = read();
		List<JSONObject> payInfoList = new ArrayList<JSONObject>();
		JSONArray newJsonArray = new JSONArray();
		for(int i = 0; i < jsonArray.length(); i ++) {
			try {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				// A null orderId never matches, because equals(null) is false.
				if(jsonObj.getString("orderId").equals(orderId)) {
					payInfo = jsonObj.toString();
				} else {
					payInfoList.add(jsonObj); // keep the other unfinished pay informations
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(payInfo != null) {
			for(JSONObject jsonObj : payInfoList) {
				newJsonArray.put(jsonObj);
			}
			try {
				write(newJsonArray.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return payInfo;
	}
	
	
}
