/*
 * Checks that GCM messages end as a notification from GcmIntentService_Davinci under its
 * NOTIFICATION_ID. The title and text come from the extras, or from a fixed prefix that depends on
 * message_type. receive() sends each message as the device would: an ordered broadcast, then a
 * main-looper idle so the app's receiver runs and starts the service, then Host.handle to run that
 * service until it stops itself. The notification is read back by ID, so each later message
 * replaces what the earlier one showed.
 */
package com.syronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceDavinciTest {

    private final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

    private Notification receive(Intent gcm) throws Exception {
        // setPackage keeps the broadcast inside the app, and the category must appear in a
        // receiver's filter for it to match; getNextStartedService gives null if no receiver
        // started the service.
        app().sendOrderedBroadcast(gcm.addCategory("com.galtevel.gca").setPackage("com.galtevel.gca"), null);
        testsupport.Host.idle();
        testsupport.Host.handle(GcmIntentService_Davinci.class, shadowOf(app()).getNextStartedService());
        return shadowOf(notifications).getNotification(GcmIntentService_Davinci.NOTIFICATION_ID);
    }

    @Test
    public void messageTypesBecomeNotifications() throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "gcm")
                .putExtra("title", "Event").putExtra("message", "Double drops today");
        Notification shown = receive(message);
        assertEquals("Event", shadowOf(shown).getContentTitle());
        assertEquals("Double drops today", shadowOf(shown).getContentText());

        shown = receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "send_error").putExtra("x", "1"));
        assertTrue(shadowOf(shown).getContentTitle().toString().startsWith("Send error: "));
        shown = receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages"));
        assertTrue(shadowOf(shown).getContentTitle().toString().startsWith("Deleted messages on server: "));
    }

    @Test
    public void emptyExtrasShowNothing() throws Exception {
        Intent empty = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(new android.os.Bundle());
        testsupport.Host.handle(GcmIntentService_Davinci.class, empty);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
