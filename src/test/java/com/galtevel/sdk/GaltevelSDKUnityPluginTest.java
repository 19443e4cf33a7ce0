/*
 * Robolectric tests of GaltevelSDKUnityPlugin's static entry points: Core, Push, Auth, InGameSP
 * and Pay. Each is checked by the messages it records in Host.unity() and by the state it leaves
 * in CoreConstants. setUp starts PublisherServer, launches MainActivity and initializes the core
 * with game id 77 before every test. Dialogs are answered through click, which presses a button on
 * the latest AlertDialog and then idles, so the work that button starts has run before the next
 * assertion.
 */
package com.galtevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.app;
import static testsupport.Host.idle;
import static testsupport.Host.unity;
import static testsupport.Host.waitFor;
import static testsupport.Host.waitForUnity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.agree.Agreement;
import com.galtevel.push.GaltevelPush;
import com.syronix.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.PublisherServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class GaltevelSDKUnityPluginTest {

    private static final String M = "GaltevelSDKAndroidManager.";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        main = Host.launch();
        GaltevelSDKUnityPlugin.Core.initialize(main, 77);
    }

    private static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    @Test
    public void coreNationCodeAndPermissions() throws Exception {
        // setNationCode writes straight into CoreConstants.NATION_CODE.
        GaltevelSDKUnityPlugin.Core.setNationCode("KR");
        assertEquals("KR", CoreConstants.NATION_CODE);

        String[] camera = { Manifest.permission.CAMERA };
        // A request with a rationale shows the rationale dialog first. The system request follows
        // only after the positive button.
        GaltevelSDKUnityPlugin.Core.requestPermissions(7, camera, "The camera takes your avatar.", "Next");
        assertEquals("The camera takes your avatar.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed back by hand. It is expected back as 7|false: request code and result
        // joined by a bar.
        main.onRequestPermissionsResult(7, camera, new int[] { PackageManager.PERMISSION_DENIED });
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission now granted, a request with an empty rationale reports 9|true at
        // once.
        GaltevelSDKUnityPlugin.Core.requestPermissions(9, camera, "", "");
        assertEquals(java.util.Arrays.asList(M + "onRequestPermissionsResult(7|false)", M + "onRequestPermissionsResult(9|true)"), unity());
    }

    @Test
    public void pushReportsThroughTheUnityListener() throws Exception {
        // With the listener cleared, only setGaltevelPushListener can route the results below to
        // Unity.
        GaltevelPush.getInstance().setGaltevelPushListener(null);
        GaltevelSDKUnityPlugin.Push.setGaltevelPushListener();
        GaltevelPush.getInstance().updateGaltevelPush(main, "token-9");
        waitForUnity(M + "onPushSuccess({\"pushToken\":\"token-9\",\"isGetPush\":true})");
        // An empty token fails with code 1, as it does in registration.
        GaltevelPush.getInstance().updateGaltevelPush(main, "");
        waitForUnity(M + "onPushFailed(1)");
    }

    @Test
    public void guestLoginAutoLoginAndLogout() throws Exception {
        GaltevelSDKUnityPlugin.Auth.initAuth();
        // With no stored login, auto login reports onLoginFailed(1).
        GaltevelSDKUnityPlugin.Auth.checkAutoLogin();
        GaltevelSDKUnityPlugin.Auth.showGuestLoginView();
        // A guest login asks for confirmation before any request.
        assertEquals(Text.values[21], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive button starts a server request, so the test waits for the second message.
        waitFor(() -> unity().size() == 2);
        // The server keeps the keys it issued, and the single value is this login's user key.
        String key = PublisherServer.guestKeys.values().iterator().next();
        assertEquals(java.util.Arrays.asList(M + "onLoginFailed(1)", M + "onLoginSuccess({\"userKey\":\"" + key + "\"})"), unity());
        assertEquals(key, CoreConstants.USER_KEY);

        // Auto login now succeeds with the stored key. logout empties CoreConstants.USER_KEY,
        // after which auto login fails with 1 again.
        GaltevelSDKUnityPlugin.Auth.checkAutoLogin();
        GaltevelSDKUnityPlugin.Auth.logout();
        GaltevelSDKUnityPlugin.Auth.checkAutoLogin();
        assertEquals(java.util.Arrays.asList(M + "onLoginSuccess({\"userKey\":\"" + key + "\"})", M + "onLogout()", M + "onLoginFailed(1)"),
                unity().subList(2, 5));
        assertEquals("", CoreConstants.USER_KEY);
    }

    @Test
    public void guestLoginCancelledOrUnreachableFails() throws Exception {
        GaltevelSDKUnityPlugin.Auth.initAuth();
        GaltevelSDKUnityPlugin.Auth.showGuestLoginView();
        // Declining the confirmation is expected as onLoginFailed(2).
        click(AlertDialog.BUTTON_NEGATIVE);
        String authUrl = CoreConstants.BaseURL.AUTH_URL;
        // A local port the test expects to be unreachable, so the request fails with 3. The
        // finally block restores the address for later tests.
        CoreConstants.BaseURL.AUTH_URL = "http://127.0.0.1:9";
        try {
            GaltevelSDKUnityPlugin.Auth.showGuestLoginView();
            click(AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> unity().size() == 2);
        } finally {
            CoreConstants.BaseURL.AUTH_URL = authUrl;
        }
        assertEquals(java.util.Arrays.asList(M + "onLoginFailed(2)", M + "onLoginFailed(3)"), unity());
    }

    @Test
    public void agreementAndExitPopup() throws Exception {
        // With the agreement already stored, showAgreement reports OK at once and opens no screen.
        Agreement.getInstance().setServiceAgreement(app(), true);
        GaltevelSDKUnityPlugin.InGameSP.showAgreement();
        // The exit popup's positive button asks Unity to exit. Its negative button and the back
        // key both report onExitPopupDismissed.
        GaltevelSDKUnityPlugin.InGameSP.initExitPopup();
        assertEquals(Text.values[10], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        GaltevelSDKUnityPlugin.InGameSP.initExitPopup();
        click(AlertDialog.BUTTON_NEGATIVE);
        GaltevelSDKUnityPlugin.InGameSP.initExitPopup();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();
        assertEquals(java.util.Arrays.asList(M + "onAgreementClosed(OK)", M + "exitApplication()",
                M + "onExitPopupDismissed()", M + "onExitPopupDismissed()"), unity());
    }

    @Test
    public void floatingMenuShowsAtItsPlaceAndOpensTheNoticeBoard() throws Exception {
        // The second argument becomes the floating button's topMargin, 300 here.
        GaltevelSDKUnityPlugin.InGameSP.initFloatingMenu(1, 300);
        android.view.ViewGroup content = main.findViewById(android.R.id.content);
        // The button is expected to be the last child added to the content view.
        android.widget.ImageView button = (android.widget.ImageView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(300, ((android.widget.FrameLayout.LayoutParams) button.getLayoutParams()).topMargin);
        button.performClick();
        android.content.Intent board = shadowOf(main).getNextStartedActivity();
        // A tap opens the web view on the board list with boardId=1.
        assertEquals(CoreConstants.BaseURL.NOTICE_URL + "/Board/List?boardId=1", board.getStringExtra("webViewUrl"));

        // A call with 2 removes the button and still reports success. A call with 5, and any call
        // once GaltevelSDK.activity is null, reports onFloatingFailure.
        GaltevelSDKUnityPlugin.InGameSP.initFloatingMenu(2, 100);
        assertEquals(null, button.getParent());
        GaltevelSDKUnityPlugin.InGameSP.initFloatingMenu(5, 100);
        GaltevelSDK.activity = null;
        GaltevelSDKUnityPlugin.InGameSP.initFloatingMenu(1, 100);
        assertEquals(java.util.Arrays.asList(M + "onFloatingSuccess()", M + "onFloatingSuccess()",
                M + "onFloatingFailure()", M + "onFloatingFailure()"), unity());
    }

    @Test
    public void payThroughThePlugin() throws Exception {
        com.android.vending.billing.BillingStandIn.registerProduct("com.galtevel.gca.1", "inapp", "$0.99", "USD");
        com.android.vending.billing.BillingStandIn.setPaid(true);
        try {
            com.galtevel.unity.payplugin.GaltevelPayPlugin.initialize(11, "GCA", "key", false);
            idle();
            GaltevelSDKUnityPlugin.Pay.pay("com.galtevel.gca.1", "100 gems", "opt");
            Host.buyScreen(main);
            // Subscribing to a product registered as inapp is expected to fail, with errorCode 2.
            GaltevelSDKUnityPlugin.Pay.subscribe("com.galtevel.gca.1", "opt");
            // The product info arrives as a JSON array beginning with the requested id.
            GaltevelSDKUnityPlugin.Pay.requestProductInfos(1, new String[] { "com.galtevel.gca.1" });
            assertTrue(unity().get(0).startsWith(M + "onPaySuccess({"));
            assertTrue(unity().get(1).startsWith(M + "onPayFailed({\"errorCode\":2"));
            assertTrue(unity().get(2).startsWith(M + "onProductInfoResult([{\"productId\":\"com.galtevel.gca.1\""));
            // The paid purchase is the only unfinished one, so deleting it by orderId leaves [].
            String orderId = new org.json.JSONArray(GaltevelSDKUnityPlugin.Pay.getUnfinishedPayInfosForUnity()).getJSONObject(0).getString("orderId");
            GaltevelSDKUnityPlugin.Pay.deletePayInfoForUnity(orderId);
            assertEquals("[]", GaltevelSDKUnityPlugin.Pay.getUnfinishedPayInfosForUnity());
        } finally {
            com.android.vending.billing.BillingStandIn.reset();
        }
    }
}
