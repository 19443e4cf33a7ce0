// Stand-in for the Unity engine's player view (the engine is not rebuilt): a plain view; messages
// that the Java layer sends to Unity's scripts are written to logcat, one line each.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        // Only writes a log line; the Unity engine would call the named method on that object's
        // scripts.
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
