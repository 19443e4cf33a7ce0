/*
 * Drives MainActivity as Unity and the system would, and checks what reaches Unity, read back
 * through Host.unity() as "object.method(message)" entries. A binder for the billing bind is
 * registered before each launch, either BillingStandIn or a test's own IInAppBillingService.
 * Registration state lives in PreferenceUtil, which tests seed before launching. Background work
 * such as registering or pushing a message is awaited with Host.waitFor, which also idles the main
 * looper.
 */
package com.syronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.app;
import static testsupport.Host.launch;
import static testsupport.Host.unity;
import static testsupport.Host.waitFor;
import static testsupport.Host.waitForUnity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.vending.billing.BillingStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syronix.util.PreferenceUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        // Products and the paid flag are static in BillingStandIn, so without this reset one
        // test's products would still be offered in the next.
        BillingStandIn.reset();
    }

    @Test
    public void launchShowsUnityWithOverlayAndBindsTheStore() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Registered after building but before setup, which runs the activity's lifecycle up to
        // resume; the bind made there must find this binder.
        Host.store(new BillingStandIn(app()));
        MainActivity activity = controller.setup().get();
        Host.idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(content.getChildAt(1) instanceof RelativeLayout);
        assertNotNull(activity.mService);

        controller.destroy();
        assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
    }

    @Test
    public void broughtToFrontFinishesWithoutBinding() {
        // A brought-to-front launch must finish at once and never bind, so destroy has nothing to
        // unbind.
        Intent intent = new Intent(app(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(controller.get().isFinishing());
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
        controller.destroy();
        assertTrue(shadowOf(app()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void storePricesReachUnityForEachProduct() throws Exception {
        BillingStandIn.registerProduct("com.galtevel.gca.3", "inapp", "$1.99", "USD");
        BillingStandIn.registerProduct("com.galtevel.gca.22", "inapp", "$9.99", "USD");
        MainActivity activity = launch();
        // Each call sends a price line and then a nation-code line; as the expected list shows,
        // SendStorePrice covers the .3 product and SendStorePrice2 the .22 one.
        activity.SendStorePrice();
        activity.SendStorePrice2();
        assertEquals(java.util.Arrays.asList("GCM.StorePrice(com.galtevel.gca.3:$1.99)", "GCM.NationCode(USD)",
                "GCM.StorePrice(com.galtevel.gca.22:$9.99)", "GCM.NationCode(USD)"), unity());
    }

    @Test
    public void storeErrorSendsNoPrice() throws Exception {
        BillingStandIn.registerProduct("com.galtevel.gca.1", "inapp", "$0.99", "USD");
        Host.store(new BillingStandIn(app()) {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                Bundle answer = super.getSkuDetails(apiVersion, packageName, type, skus);
                // Only the response code is changed, to a non-zero value; the details list still
                // holds the product, so the code alone must stop the price.
                answer.putInt("RESPONSE_CODE", 6);
                return answer;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        activity.SendStorePrice();
        assertTrue(unity().isEmpty());

        // A failed call to the store sends nothing either.
        Host.store(new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException {
                throw new RemoteException("store gone");
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                return null;
            }
        });
        // A new activity is built so that it binds to the binder that now throws; the earlier
        // activity still holds the first one.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        activity.SendStorePrice();
        activity.SendStorePrice2();
        assertTrue(unity().isEmpty());
    }

    @Test
    public void storedRegistrationIdIsReusedUnderTheSameVersion() throws Exception {
        PreferenceUtil.instance(app()).putRegId("stored-id");
        PreferenceUtil.instance(app()).putAppVersion(1);
        // The id stored under version 1 goes to Unity with no new registration; 1 is the app's
        // current version, which the next test waits to see saved.
        launch().InitGooglePlayServices();
        assertEquals(java.util.Arrays.asList("GCM.RecvRegistrationID(stored-id)"), unity());
    }

    @Test
    public void registersAgainWhenNoneOrStoredUnderAnotherVersion() throws Exception {
        PreferenceUtil.instance(app()).putRegId("old-id");
        PreferenceUtil.instance(app()).putAppVersion(0);
        // Version 0 differs from the current 1, so the stored id is dropped and registering runs
        // off the main thread; the version saved as 1 marks its end, after which the new id must
        // reach Unity.
        launch().InitGooglePlayServices();
        waitFor(() -> PreferenceUtil.instance(app()).appVersion() == 1);
        String regId = PreferenceUtil.instance(app()).regId();
        assertFalse(regId.equals("old-id"));
        waitForUnity("GCM.RecvRegistrationID(" + regId + ")");
    }

    @Test
    public void withoutPlayServicesNothingRegisters() {
        MainActivity activity = launch();
        try {
            GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
            activity.InitGooglePlayServices();
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_INVALID;
            activity.InitGooglePlayServices();
            // SERVICE_MISSING must end in a shown dialog and SERVICE_INVALID in the activity
            // finishing; neither may send anything to Unity.
            assertTrue(activity.isFinishing());
        } finally {
            GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
        }
        assertTrue(unity().isEmpty());
    }

    @Test
    public void unityTestCallsAndVersion() {
        MainActivity activity = launch();
        activity.SendVersion();
        activity.Test();
        assertEquals("Hello", activity.Teststr());
        activity.TestSend("from unity");
        activity.onNewIntent(new Intent().putExtra("msg", "tapped"));
        assertEquals(java.util.Arrays.asList("GCM.AndroidVersion(" + android.os.Build.VERSION.RELEASE + ")",
                "Test.AndroidLog(successed)"), unity());
        // get(2) takes the third line under this tag, so exactly two earlier lines from the launch
        // and the calls before TestSend are expected; onNewIntent logs the msg extra between bars.
        assertEquals("from unity", ShadowLog.getLogsForTag("MainActivity").get(2).msg);
        assertEquals("|tapped|", ShadowLog.getLogsForTag("MainActivity.java | onNewIntent").get(0).msg);
    }

    @Test
    public void pushMessageGoesThroughGcmServerSender() throws Exception {
        PreferenceUtil.instance(app()).putRegId("device-id");
        PreferenceUtil.instance(app()).putAppVersion(1);
        MainActivity activity = launch();
        activity.InitGooglePlayServices();
        // A stored id under the current version skips registering; these calls then start a send
        // whose doInBackground logs its outcome, which the idle and waitFor let finish.
        activity.AddOtherDevice_U();
        activity.PushMsg_U("hello");
        Host.idle();
        // Google's endpoint can't be reached here: the send ends in its logged IOException.
        waitFor(() -> !ShadowLog.getLogsForTag("MainActivity.java | doInBackground").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MainActivity.java | doInBackground").get(0).msg.contains("Error :"));
    }
}
