/*
 * Forwards push results and received pushes to the Unity object named GaltevelSDKAndroidManager
 * through UnitySendMessage, as JSON or plain strings. Every send catches UnsatisfiedLinkError, so
 * a missing Unity native player only prints a stack trace instead of crashing the caller.
 */
package com.galtevel.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galtevel.core.common.CommonUtils;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GaltevelPushListenerByUnity implements GaltevelPushListener
{

	private static GaltevelPushListenerByUnity mInstance = new GaltevelPushListenerByUnity();
	
    private static final String ListenerNameForUnity = "GaltevelSDKAndroidManager";
    
    private GaltevelPushListenerByUnity()
    {
    }

    public static synchronized GaltevelPushListenerByUnity getInstance()
    {
        if (mInstance == null) {
        	mInstance = new GaltevelPushListenerByUnity();
        }

        return mInstance;
    }
	
	@Override
	public void onPushSuccess(Context context, String pushToken,
			boolean isGetPush) {
		
		JSONObject json = new JSONObject();
		try {
			// Payload example: {"pushToken":"abc","isGetPush":true}.
			json.put("pushToken", pushToken);
			json.put("isGetPush", isGetPush);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String jsonString = json.toString();
		
		try {
			UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushSuccess", jsonString);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPushFailed(int result) {
		try {
			// The code is sent as its decimal text, e.g. "1" for a registration error or "2" for
			// an update error.
			UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushFailed" , ""+result);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	public void onPushReceived(Context context , Intent intent)
	{
		String jsonString = "";
		try {
			// If converting the extras fails, the message is still attempted with an empty
			// payload.
			jsonString = CommonUtils.toJson(intent.getExtras());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// A received push reaches Unity only while the app is the base of a running task;
			// otherwise it is dropped.
			if( isRunning(context) )
				UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushReceived", jsonString);
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	private boolean isRunning(Context context)
	{
		boolean isRunning = false;
		String packageName = context.getPackageName();
		
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running tasks are scanned; the loop stops at the first one whose base
		// activity belongs to this package.
		List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(100);
		for(ActivityManager.RunningTaskInfo info : list)
		{
			if(packageName.equals(info.baseActivity.getPackageName()))
			{
				isRunning = true;
				break;
			}
		}
		
		return isRunning;
	}

}
