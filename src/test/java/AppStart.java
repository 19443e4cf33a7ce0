/*
 * Runs the startup steps in a fixed order: the server is started before the launch so it is up for
 * whatever the launch sends, then the calls Unity makes, with initAuth before checkAutoLogin, and
 * last the main looper is pumped so their replies are handled.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syronix.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.Host;

/**
 * The start (an example, not a test: it asserts nothing, and the plain test run skips it). It
 * launches MainActivity as the device would, the store's binder and the publisher's replacement
 * server in place, lets Unity make its first calls, and prints the log, Unity's messages included.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Set before anything runs, so the log lines of the launch itself reach the console.
        ShadowLog.stream = System.out;
        server.PublisherServer.start();
        MainActivity activity = Host.launch();
        activity.SendVersion();
        activity.InitGooglePlayServices();
        com.galtevel.sdk.GaltevelSDKUnityPlugin.Core.initialize(activity, 1);
        com.galtevel.sdk.GaltevelSDKUnityPlugin.Auth.initAuth();
        com.galtevel.sdk.GaltevelSDKUnityPlugin.Auth.checkAutoLogin();
        // 50 rounds of 20 ms give background work about a second, and idling after each sleep runs
        // what it posted to the main thread.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
