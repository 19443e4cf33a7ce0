/*
 * Robolectric tests of push registration and of pushes received on the device. Each test drives
 * MainActivity, GaltevelPush or GCMIntentService, then checks three places: what reached the local
 * PublisherServer, the strings recorded by Host.unity(), and the shadowed notification manager.
 * The tests expect identical registration data to be sent to the server only once. They expect
 * refusals to come back as numbered onPushFailed codes. A received push is expected to be either
 * shown and forwarded, or dropped entirely.
 */
package com.galtevel.gca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.app;
import static testsupport.Host.unity;
import static testsupport.Host.waitForUnity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galtevel.push.GaltevelPush;
import com.galtevel.push.GaltevelPushListenerByUnity;
import com.galtevel.push.common.PushCommon;
import com.syronix.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import server.PublisherServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Looked up once per instance from the Robolectric application. JUnit builds a new instance
     * for each test, so every test sees the manager of its own environment.
     */
    private final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        // Every test reads PublisherServer's recorded requests, so the server must be up before
        // any SDK call sends one. The get(0) and isEmpty() checks assume each test starts with no
        // recorded registrations.
        PublisherServer.start();
    }

    @Test
    public void registrationReachesThePushServerOnceForTheSameData() throws Exception {
        MainActivity activity = Host.launch();
        // The arguments are token, platform id, nation code and user key. The stored record
        // checked below shows which server field each one becomes.
        activity.GaltevelPushRegist("token-1", 2, "KR", "user-7");
        // waitForUnity only returns once this exact string is recorded, so the key order and the
        // true flag must match what the listener builds.
        waitForUnity("GaltevelSDKAndroidManager.onPushSuccess({\"pushToken\":\"token-1\",\"isGetPush\":true})");
        JSONObject stored = PublisherServer.pushRegistrations.get(0);
        assertEquals("token-1", stored.getString("PushToken"));
        assertEquals("user-7", stored.getString("UserKey"));
        assertEquals(2, stored.getInt("PlatformId"));
        // The server gets IsGetPush as 1, while Unity is told true.
        assertEquals(1, stored.getInt("IsGetPush"));

        // The same data again is answered at once with no second server call. That is why the
        // Unity log holds 2 entries while the server still holds 1.
        activity.GaltevelPushRegist("token-1", 2, "KR", "user-7");
        assertEquals(2, unity().size());
        assertEquals(1, PublisherServer.pushRegistrations.size());

        // Unlike GaltevelPushRegist, the nation code comes before the platform here. The final 0
        // is reported back to Unity as isGetPush false.
        activity.UpdateGaltevelPushRegist("token-1", "KR", 2, "user-7", "en", 0);
        // The server record is awaited first, and only then the Unity reply.
        Host.waitFor(() -> PublisherServer.pushRegistrations.size() == 2);
        waitForUnity("GaltevelSDKAndroidManager.onPushSuccess({\"pushToken\":\"token-1\",\"isGetPush\":false})");
        // The update with 0 is expected to turn the locally stored push flag off as well.
        assertFalse(GaltevelPush.getInstance().isPushEnable(app()));
    }

    @Test
    public void refusalsReportTheirErrorCode() throws Exception {
        MainActivity activity = Host.launch();
        // An empty token is refused before any request is made, with code 1.
        activity.GaltevelPushRegist("", 2, "KR", "user-7");
        waitForUnity("GaltevelSDKAndroidManager.onPushFailed(1)");
        // The update path reports an empty token as 2, so the two entry points can be told apart
        // by their code.
        activity.UpdateGaltevelPushRegist("", "KR", 2, "user-8", "en", 1);
        waitForUnity("GaltevelSDKAndroidManager.onPushFailed(2)");
        assertTrue(PublisherServer.pushRegistrations.isEmpty());
    }

    @Test
    public void registerGcmRegistersFirstThenUpdatesTheServer() throws Exception {
        // GaltevelPush is a singleton, so the listener is set here to route this test's callbacks
        // to Unity whatever was installed before.
        GaltevelPush push = GaltevelPush.getInstance();
        push.setGaltevelPushListener(GaltevelPushListenerByUnity.getInstance());
        // With no stored token, this call only starts a registration service. The token stays
        // empty and nothing reaches the server until that service is handled.
        push.registerGCM(app(), "1234567890");
        assertEquals("", push.getPushToken(app()));
        // Robolectric records started services instead of running them, so the intent is taken out
        // and handed to GCMIntentService by hand.
        Intent registration = shadowOf(app()).getNextStartedService();
        Host.handle(GCMIntentService.class, registration);
        String token = push.getPushToken(app());
        assertTrue(token.startsWith("APA91"));
        // Receiving the token stores it but does not register it with the server by itself.
        assertTrue(PublisherServer.pushRegistrations.isEmpty());

        // A second registerGCM, now with a stored token, is the call that updates the server and
        // answers Unity.
        push.registerGCM(app(), "1234567890");
        waitForUnity("GaltevelSDKAndroidManager.onPushSuccess({\"pushToken\":\"" + token + "\",\"isGetPush\":true})");
        assertEquals(1, PublisherServer.pushRegistrations.size());
        assertEquals(token, PublisherServer.pushRegistrations.get(0).getString("PushToken"));
        // registerGCMForTest is expected to return the token already stored.
        assertEquals(token, push.registerGCMForTest(app(), "1234567890", "com.syronix.MainActivity", "KR", 2, "key"));

        // After the client-side id is cleared, the same token is expected to be sent again as a
        // second registration.
        push.clearPushIdInClient(app());
        push.updateGaltevelPush(app(), token);
        Host.waitFor(() -> PublisherServer.pushRegistrations.size() == 2);
    }

    @Test
    public void receivedPushNotifiesAndReachesRunningUnity() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), MainActivity.class);
        // The ActivityManager shadow answers running-task queries from setTasks. Listing
        // MainActivity as a task's base activity makes the app look running, and in that case the
        // push is expected to reach Unity too.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // A receive intent whose extras are the payload: gameName is expected as the title and
        // promotionCopy as the text.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gameName", "GCA").putExtra("promotionCopy", "New event");
        Host.handle(GCMIntentService.class, push);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("GCA", shadowOf(shown).getContentTitle());
        assertEquals("New event", shadowOf(shown).getContentText());
        // The notification's PendingIntent is expected to open MainActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.syronix.MainActivity", tap.getComponent().getClassName());
        // The payload reaches Unity as JSON of the extras, so promotionCopy appears as a key.
        assertTrue(unity().get(0).startsWith("GaltevelSDKAndroidManager.onPushReceived("));
        assertTrue(unity().get(0).contains("\"promotionCopy\":\"New event\""));
    }

    @Test
    public void cmdPushAndDisabledPushShowNothing() throws Exception {
        // A push that carries CMD is expected to show nothing, even though it also has a gameName.
        Host.handle(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("CMD", "reset").putExtra("gameName", "GCA"));
        // Once push is turned off in PushCommon, an ordinary push is dropped as well.
        PushCommon.setPushEnable(app(), false);
        Host.handle(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gameName", "GCA"));
        // Neither case may post a notification or send a message to Unity.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(unity().isEmpty());
    }
}
