/*
 * Serves as the Unity player activity and as the bridge Unity calls by method name, reporting
 * results back through UnitySendMessage, mostly to the object GCM. It binds the in-app billing
 * service in onCreate and uses the binder kept in mService to look up store prices. It schedules
 * and cancels one local alarm, which NotificationReceiver handles. It registers with Google Cloud
 * Messaging, caching the registration ID per app version through PreferenceUtil, and passes user
 * data to GaltevelPush. InitGooglePlayServices has to run before PushMsg_U or AddOtherDevice_U,
 * which read the _regId it fills, and price queries need the billing connection to have completed.
 */
package com.syronix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.push.GaltevelPush;
import com.galtevel.push.GaltevelPushListenerByUnity;
import com.syronix.util.PreferenceUtil;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Sender;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class MainActivity extends UnityPlayerActivity 
{
	private static final String LOG_TAG = "Unity_Java";
	static final int RC_REQUEST = 10001;

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Galtevel Push
	private String mUserKey = "";

	/**
	 * Retry count passed to Sender.send in GCMPushTask.
	 */
	private final int MSG_SEND_RETRY = 3;
	//
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	RelativeLayout mMainLayout;
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");

		super.onCreate(savedInstanceState);
		
		// 실행 불가 조건 파악..
		Intent intent = getIntent();
		int intentFlag = intent.getFlags();
		// An activity brought to the front, rather than freshly created, is closed at once, so no
		// layout is added and the billing service is not bound.
		if((intentFlag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{			
			finish();
		}
		else
		{
			mMainLayout = new RelativeLayout(getApplicationContext());
					
			// An empty full-screen layout is laid over the Unity view; onDestroy also treats a
			// non-null layout as proof that the service was bound.
			addContentView(mMainLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));		
			
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// Setting the package limits the bind to com.android.vending, since Android 5.0 and
			// later reject implicit service intents.
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

		}
		
	}	

	@Override
	protected void onResume() {
		super.onResume();
	}	

	@Override
	protected void onPause() {
		super.onPause();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override 
	public void onDestroy()
	{
		super.onDestroy();


		// mMainLayout is set in the branch that binds the billing service; it stays null when onCreate
		// finished early without binding, and then nothing is unbound.
		if (mMainLayout != null) {
			unbindService(mServiceConn);
		}
	}
	
	// Permission requests made through PermissionUtil on this activity get their answer here.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtil.onRequestPermissionsResult(requestCode, grantResults);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	IInAppBillingService mService;
	/**
	 * mService is non-null only between onServiceConnected and onServiceDisconnected, and both
	 * price methods call through it.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, 
				IBinder service) {
			// asInterface wraps the raw binder in the AIDL proxy that getSkuDetails is called on.
			mService = IInAppBillingService.Stub.asInterface(service);

		}
	};
	
	/**
	 * Queries prices for products 1 to 20 in one call. For each item, the Unity object GCM gets
	 * StorePrice as "sku:price", e.g. "com.galtevel.gca.3:" followed by the price string, and then
	 * NationCode with the currency code.
	 */
	public void SendStorePrice() throws JSONException
	{
		Log.d(LOG_TAG, "Request StorePrice");

		ArrayList<String> skuList = new ArrayList<String>() ;

		skuList.add("com.galtevel.gca.1");
		skuList.add("com.galtevel.gca.2"); 
		skuList.add("com.galtevel.gca.3"); 
		skuList.add("com.galtevel.gca.4"); 
		skuList.add("com.galtevel.gca.5"); 
		skuList.add("com.galtevel.gca.6"); 
		skuList.add("com.galtevel.gca.7"); 
		skuList.add("com.galtevel.gca.8"); 
		skuList.add("com.galtevel.gca.9"); 
		skuList.add("com.galtevel.gca.10"); 
		skuList.add("com.galtevel.gca.11"); 
		skuList.add("com.galtevel.gca.12"); 
		skuList.add("com.galtevel.gca.13"); 
		skuList.add("com.galtevel.gca.14"); 
		skuList.add("com.galtevel.gca.15"); 
		skuList.add("com.galtevel.gca.16"); 
		skuList.add("com.galtevel.gca.17"); 
		skuList.add("com.galtevel.gca.18"); 
		skuList.add("com.galtevel.gca.19"); 
		skuList.add("com.galtevel.gca.20"); 

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		Bundle skuDetails = new Bundle();

		try {
			Log.d(LOG_TAG, "success StorePrice");

			// The arguments are billing API version 3, this package, product type inapp and the
			// query bundle. A RemoteException logs and returns without sending anything to Unity.
			skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "fail StorePrice");

			e.printStackTrace();
			return;
		}
		// RESPONSE_CODE 0 means success; any other value sends nothing to Unity.
		int response = skuDetails.getInt("RESPONSE_CODE");
		Log.d(LOG_TAG, "respone StorePrice");

		if (response == 0) {
			ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			// DETAILS_LIST holds one JSON string per product found, which can be fewer than the
			// twenty asked for.
			for (String thisResponse : responseList) {
				JSONObject object = new JSONObject(thisResponse);
				String sku = object.getString("productId");
				String price = object.getString("price");
				object.getString("description");
				// getString throws JSONException if a field is absent; the exception leaves the
				// method and stops the loop.
				String nation = object.getString("price_currency_code");
				String temp = null;
				
				// Every branch builds the same sku:price text, so the chain only checks that the
				// product id is one of the twenty queried.
				if ( sku.equals("com.galtevel.gca.1") ) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.2")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.3")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.4")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.5")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.6")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.7")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.8")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.9")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.10")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.11")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.12")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.13")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.14")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.15")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.16")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.17")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.18")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.19")) {	
					temp = sku +":"+ price; 
				} else if (sku.equals("com.galtevel.gca.20")) {	
					temp = sku +":"+ price; 
				}
				
				UnityPlayer.UnitySendMessage("GCM", "StorePrice", temp );
				// The currency code is sent again for each product, as one StorePrice message
				// followed by one NationCode message.
				UnityPlayer.UnitySendMessage("GCM", "NationCode", nation);	

				Log.d(LOG_TAG,  temp);

			}

		}

	} 

	/**
	 * Same flow as SendStorePrice for products 21 to 23, sending StorePrice and NationCode to GCM
	 * for each product.
	 */
	public void SendStorePrice2() throws JSONException
	{
		Log.d(LOG_TAG, "Request StorePrice2");

		ArrayList<String> skuList2 = new ArrayList<String>() ;

		skuList2.add("com.galtevel.gca.21");
		skuList2.add("com.galtevel.gca.22"); 
		skuList2.add("com.galtevel.gca.23"); 
		
		Bundle querySkus2 = new Bundle();
		querySkus2.putStringArrayList("ITEM_ID_LIST", skuList2);

		Bundle skuDetails2 = new Bundle();

		try {
			Log.d(LOG_TAG, "success StorePrice2");

			// A RemoteException logs and returns, and a non-zero RESPONSE_CODE sends nothing.
			skuDetails2 = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus2);
		} catch (RemoteException e) {
			Log.d(LOG_TAG, "fail StorePrice2");

			e.printStackTrace();
			return;
		}
		int response2 = skuDetails2.getInt("RESPONSE_CODE");
		Log.d(LOG_TAG, "respone StorePrice2");

		if (response2 == 0) {
			ArrayList<String> responseList2 = skuDetails2.getStringArrayList("DETAILS_LIST");
			for (String thisResponse2 : responseList2) {
				JSONObject object2 = new JSONObject(thisResponse2);
				String sku2 = object2.getString("productId");
				String price2 = object2.getString("price");
				object2.getString("description");
				String nation2 = object2.getString("price_currency_code");
				String temp2 = null;
				
				// The three branches produce identical sku:price text and only check that the id
				// is one of the three queried.
				if ( sku2.equals("com.galtevel.gca.21") ) {	
					temp2 = sku2 +":"+ price2; 
				} else if (sku2.equals("com.galtevel.gca.22")) {	
					temp2 = sku2 +":"+ price2; 
				} else if (sku2.equals("com.galtevel.gca.23")) {	
					temp2 = sku2 +":"+ price2; 
				}
				
				UnityPlayer.UnitySendMessage("GCM", "StorePrice", temp2 );
				UnityPlayer.UnitySendMessage("GCM", "NationCode", nation2);	

				Log.d(LOG_TAG,  temp2);

			}

		}

	} 
	
	/**
	 * Schedules a one-shot wake-up alarm that delivers the title and message to
	 * NotificationReceiver. interval is in milliseconds, and Flag is passed as the PendingIntent
	 * flags.
	 */
	public void scheduleNotification(String notificationID, String message, int interval , int Flag  )
	{
		Log.d(LOG_TAG, "1111111111111111111111111");

		Context context = getApplicationContext();
		// Notification gets triggered after 'interval' time

		// For every start request, we need to fill this Calendar object with current time
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( System.currentTimeMillis() );
		// Integer division truncates interval to whole seconds: 90500 ms adds 90 seconds, and
		// anything under 1000 fires at the current time.
		cal.add(Calendar.SECOND, interval / 1000);

		// Persist the title and message
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("title", notificationID);
		editor.putString("message", message);
		// The same title and message are also saved to the default shared preferences with commit,
		// which writes synchronously.
		editor.commit();

		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra("title", notificationID);
		intent.putExtra("message", message);
		// Request code 0 and the NotificationReceiver component identify a single alarm slot.
		// Extras do not take part in PendingIntent matching, so a later call replaces or reuses
		// this one depending on Flag.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, Flag );

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device; set replaces any earlier alarm for
		// the same pending intent.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

		Log.d(LOG_TAG, "Alarm Setting time -> " + cal.toString());
	}

	public void cancelNotification( int Flag )
	{
		Context context = getApplicationContext();
		Intent intent = new Intent(context, NotificationReceiver.class);

		// The intent has no extras but still matches the scheduled one, since matching ignores
		// extras. Flag must let getBroadcast return the existing pending intent for cancel to find
		// it.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, Flag );
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);    
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// GaltevelPush 
	public void GaltevelPushRegist(String regId , int platformId , String nationCode , String userNo)
	{ 
		// The user data is set on CoreConstants and the listener installed before the registration
		// ID is handed to GaltevelPush.
		setGaltevelPushUser(platformId, nationCode, userNo);
		GaltevelPush.getInstance().updateGaltevelPush(this, regId);
	}

	public void UpdateGaltevelPushRegist(String regId , String nationCode , int platformId , String userNo , String language , int isGetPush)
	{ 
		setGaltevelPushUser(platformId, nationCode, userNo);
		// isGetPush is an int flag from Unity: 1 means true and any other value means false.
		GaltevelPush.getInstance().updateGaltevelPush(this, regId, language, isGetPush == 1, GaltevelPush.PUSH_RESULT_UPDATE_ERROR);
	}

	private void setGaltevelPushUser(int platformId , String nationCode , String userNo)
	{
		mUserKey = userNo;
		// These are static fields, so the values are shared across the process and overwritten by
		// every call.
		CoreConstants.USER_KEY = userNo;
		CoreConstants.PLATFORM_ID = platformId;
		CoreConstants.NATION_CODE = nationCode;
		GaltevelPush.getInstance().setGaltevelPushListener(GaltevelPushListenerByUnity.getInstance());
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////		

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void PushMsg_U(final String strMsg)
	{  				
		// runOnUiThread lets GCMPushTask be started from the main thread, where older Android
		// versions require AsyncTask.execute to be called. The send itself runs in the background.
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d(LOG_TAG, "Push Startasdasdasdadsdad");

				Message.Builder msgBuilder = new Message.Builder();

				// delayWhileIdle holds delivery until the device is active, and timeToLive(3) lets
				// the server drop the message if it is still undelivered after 3 seconds.
				msgBuilder.delayWhileIdle(true);
				msgBuilder.timeToLive(3);
				msgBuilder.addData("Title" , "GrandChaseM");
				msgBuilder.addData("Msg" , strMsg);

				new GCMPushTask().execute(msgBuilder.build());
			}
		});                                 
	}

	// RegistrationIds에 Id 추가하는 코드 
	public void AddOtherDevice_U()
	{
		// The list is built once, on the first call, and later calls leave it unchanged. It holds
		// the current _regId, so InitGooglePlayServices should have run first.
		if(null == regIdList)
		{
			regIdList = new ArrayList<String>();
			
			regIdList.add(_regId);

			regIdList.add("DavinciPush");		
		}
	}	

	private List<String> regIdList = null; 

	private class GCMPushTask extends AsyncTask<Message, Void, Void> {

		@Override
		protected Void doInBackground(Message... params) {			
			Log.d(LOG_TAG, "Push Start");
			Sender gcmSender = new Sender(SERVER_API_KEY);

			try{
				// Sends the message to this device's own registration ID, retrying up to
				// MSG_SEND_RETRY times. A result with a message id means the server accepted it;
				// otherwise its error code name says why, and either outcome is only logged.
				com.google.android.gcm.server.Result result = gcmSender.send(params[0] , _regId, MSG_SEND_RETRY);
				//결과에 따른 처리를 담당 
				if(null != result.getMessageId()){
					Log.d(LOG_TAG, "Push Success");
				} 
				else{
					Log.d(LOG_TAG, "Push Failed " + result.getErrorCodeName());
				} 
			}catch(IOException e){
				Log.i("MainActivity.java | doInBackground", "|doInBackground - 2 |" + "Error :" + e.getMessage());
				e.printStackTrace();
			}

			return null;
		} 
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Send Version
	public void SendVersion() {             
		Log.i("MainActivity.java | SendVersion", "|" + "SendVersion: " + Build.VERSION.RELEASE);
		// Build.VERSION.RELEASE is the user-visible Android version string.
		UnityPlayer.UnitySendMessage("GCM", "AndroidVersion", Build.VERSION.RELEASE);
	}
	// Send Registration ID
	public void SendRegistrationID(String regID)
	{
		Log.i("MainActivity.java | SendRegistrationID", "|" + "SendRegistrationID: " +regID);
		// UnitySendMessage delivers the string to method RecvRegistrationID on the Unity object
		// GCM; registerInBackground calls this from a background thread.
		UnityPlayer.UnitySendMessage("GCM", "RecvRegistrationID", regID);
	}   
	// 유니티 JAVA 인터페이스 프로그램.
	public void Test() {
		Log.e("MainActivity", "Test OK");
		try {
			// The catch logs any exception the Unity send throws instead of letting it reach the
			// caller.
			UnityPlayer.UnitySendMessage("Test", "AndroidLog", "successed");
		} catch (Exception e) {
			Log.e("MainActivity", e.getMessage());
		}
	}
	public void TestSend(String str)
	{	
		Log.e("MainActivity", str);
	}    
	// 유니티 JAVA 인터페이스 프로그램.
	public String Teststr()
	{
		Log.e("MainActivity", "Teststr OK");
		return "Hello";
	} 
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	// The GCM server authenticates a send by the project's server API key, not by the sender ID.
	private static final String SERVER_API_KEY = "YOUR_GCM_SERVER_API_KEY";
	private GoogleCloudMessaging _gcm;
	private String _regId;

	/**
	 * Fills _gcm and _regId and reports the ID to Unity, either at once from the cache or after a
	 * background registration.
	 */
	public void InitGooglePlayServices() 
	{
		if (checkPlayServices()) 
		{
			Log.i("MainActivity.java | InitGooglePlayServices", "| checkPlayServices = true |");
			_gcm = GoogleCloudMessaging.getInstance(this);
			_regId = getRegistrationId();
			Log.i("MainActivity.java | InitGooglePlayServices", "| getRegistrationId =  |" + _regId);
			// An empty ID means nothing was cached or the app version changed, so a fresh
			// registration is needed.
			if (TextUtils.isEmpty(_regId)) 
			{
				registerInBackground();
			}
			else 
			{
				SendRegistrationID(_regId);
			}
		}
		else
			Log.i("MainActivity.java | onCreate", "|" + "No valid Google Play Services APK found.|");
		Log.i("MainActivity.java | InitGooglePlayServices", "| InitGooglePlayServices end |");
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Reads only the msg extra and logs it; nothing else in the activity changes.
		String msg = intent.getStringExtra("msg");
		Log.i("MainActivity.java | onNewIntent", "|" + msg + "|");
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
	private boolean checkPlayServices() 
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) 
		{
			// A recoverable error shows Google's dialog with request code 9000, and an
			// unrecoverable one finishes the activity. Both return false, so no registration is
			// attempted.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else 
			{
				Log.i("MainActivity.java | checkPlayService", "|This device is not supported.|");
				finish();
			}
			return false;
		}
		else
		{
			Log.i("MainActivity.java | checkPlayServices", "|" + "checkPlayServices successed |");
		}
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
	private String getRegistrationId() 
	{
		// Two cases clear the cached ID: none is stored, or it was stored under a different
		// versionCode. For example, an ID saved at version 5 and read at version 6 returns an
		// empty string.
		String registrationId = PreferenceUtil.instance(this.getApplicationContext()).regId();
		if(TextUtils.isEmpty(registrationId)) 
		{
			Log.i("MainActivity.java | getRegistrationId", "|" + "Registration not found.|");
			return "";
		}
		int registeredVersion = PreferenceUtil.instance(this.getApplicationContext()).appVersion();
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) 
		{
			Log.i("MainActivity.java | getRegistrationId", "|" + "App version changed.|");
			return "";
		}
		return registrationId;
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
	private int getAppVersion() 
	{
		try 
		{
			// Flag 0 requests the basic PackageInfo; looking up the app's own package is expected
			// to succeed, so a failure becomes an unchecked exception.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return packageInfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
	private void registerInBackground() 
	{
		Log.i("MainActivity.java | registerInBackground", "| start|");
		
		new AsyncTask<Void, Void, String>() 
		{
			@Override
			protected String doInBackground(Void... params) 
			{
				String msg = "";
				try 
				{
					if (_gcm == null) 
					{
						_gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
						Log.i("MainActivity.java | doInBackground", "|doInBackground - 1 |");
					}
					else
					{
						Log.i("MainActivity.java | doInBackground", "|doInBackground - 2 |");
					}
					// Any earlier registration is dropped before registering again with the sender
					// ID.
					_gcm.unregister();
					_regId = _gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + _regId;
					Log.i("MainActivity.java | doInBackground", "|doInBackground - 3 _regID =  |" + _regId);

					// The new ID goes to Unity and into preferences together with the current app
					// version, so getRegistrationId accepts it until the version changes.
					SendRegistrationID(_regId);
					storeRegistrationId(_regId);
				}
				catch(IOException ex) 
				{
					// On failure nothing is stored and _regId keeps its previous value, so the
					// next InitGooglePlayServices call tries again.
					msg = "Error :" + ex.getMessage();
					Log.i("MainActivity.java | doInBackground", "|doInBackground - 2 |" + ex.getMessage());
					// If there is an error, don't just keep trying to register.
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) 
			{
				// onPostExecute runs on the main thread and only logs the result text.
				Log.i("MainActivity.java | onPostExecute", "|" + msg + "|");
			}
		}.execute(null, null, null);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
	private void storeRegistrationId(String regId) 
	{
		// getRegistrationId later compares against the version stored here with the ID.
		int appVersion = getAppVersion();
		Log.i("MainActivity.java | storeRegistrationId", "|" + "Saving regId on app version " + appVersion + "|");
		PreferenceUtil.instance(this.getApplicationContext()).putRegId(regId);
		PreferenceUtil.instance(this.getApplicationContext()).putAppVersion(appVersion);
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
}
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
