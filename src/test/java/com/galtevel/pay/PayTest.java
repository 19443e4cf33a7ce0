package com.galtevel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Host.unity;
import static testsupport.Host.waitFor;

import com.android.vending.billing.BillingStandIn;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.unity.payplugin.GaltevelPayPlugin;
import com.syronix.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PublisherServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        CoreConstants.GAME_ID = 77;
        // The subscription registered as subs is later expected to appear with productType 1 among
        // the unfinished pay infos.
        BillingStandIn.registerProduct("com.galtevel.gca.1", "inapp", "$0.99", "USD");
        BillingStandIn.registerProduct("com.galtevel.gca.vip", "subs", "$4.99", "USD");
        activity = Host.launch();
        GaltevelPayPlugin.setActivity(activity);
        GaltevelPayPlugin.initialize(11, "GCA", "public-key", true);
        // Lets pending initialization work run before any test pays.
        Host.idle();
    }

    @After
    public void tearDown() {
        BillingStandIn.reset();
    }

    /**
     * Takes the JSON argument from the latest message by skipping the prefix and its '(' and
     * dropping the final ')'. For example, prefix P and the line P({"a":1}) give {"a":1}. The
     * assertion first shows the line if the prefix differs.
     */
    private static JSONObject unityJson(String prefix) throws Exception {
        String line = unity().get(unity().size() - 1);
        assertTrue(line, line.startsWith(prefix + "("));
        return new JSONObject(line.substring(prefix.length() + 1, line.length() - 1));
    }

    @Test
    public void unpaidPurchaseFailsAndIsTraced() throws Exception {
        GaltevelPayPlugin.pay("com.galtevel.gca.1", "100 gems", "opt-1");
        Host.buyScreen(activity);
        JSONObject failed = unityJson("GaltevelPayAndroidManager.onPayFailed");
        assertEquals(GaltevelPay.ERROR_CANCELED, failed.getInt("errorCode"));
        assertEquals("1", failed.getString("errorDetailCode"));
        // Traces are posted in the background, so the test waits for two and then reads the
        // second.
        waitFor(() -> PublisherServer.payTraces.size() == 2);
        JSONObject trace = PublisherServer.payTraces.get(1);
        assertEquals("iap-sdk-pay", trace.getString("logType"));
        assertEquals(77, trace.getInt("gameId"));
        assertEquals("GCA", trace.getString("appCode"));
    }

    @Test
    public void productTheStoreRefusesFailsAtOnce() throws Exception {
        GaltevelPayPlugin.pay("com.galtevel.gca.999", "unknown", "opt");
        JSONObject failed = unityJson("GaltevelPayAndroidManager.onPayFailed");
        assertEquals(GaltevelPay.ERROR_STORE, failed.getInt("errorCode"));
        assertEquals("4", failed.getString("errorDetailCode"));
    }

    @Test
    public void paidPurchasesStayUnfinishedUntilDeleted() throws Exception {
        BillingStandIn.setPaid(true);
        GaltevelPayPlugin.pay("com.galtevel.gca.1", "100 gems", "opt-1");
        Host.buyScreen(activity);
        JSONObject payInfo = unityJson("GaltevelPayAndroidManager.onPaySuccess");
        assertEquals("com.galtevel.gca.1", payInfo.getString("productId"));
        assertEquals("opt-1", payInfo.getString("optionResult"));
        assertEquals(77, payInfo.getInt("gameId"));
        assertEquals("GCA", payInfo.getString("appCode"));
        assertEquals(11, payInfo.getInt("payMarketId"));
        // receipt is itself a JSON string that carries the same orderId.
        assertEquals(payInfo.getString("orderId"), new JSONObject(payInfo.getString("receipt")).getString("orderId"));

        // The subscription uses a listener that fails the test on any error.
        GaltevelPay.subscribe("com.galtevel.gca.vip", "opt-2", new GaltevelPayListenerForTest());
        Host.buyScreen(activity);
        GaltevelPay pay = new GaltevelPay();
        // Both purchases stay unfinished until they are deleted.
        JSONArray unfinished = new JSONArray(pay.getUnfinishedPayInfosAsString());
        assertEquals(2, unfinished.length());
        assertEquals(1, unfinished.getJSONObject(1).getInt("productType"));

        // Deleting by orderId removes only the consumable purchase.
        pay.deletePayInfo(payInfo.getString("orderId"));
        unfinished = new JSONArray(pay.getUnfinishedPayInfosAsString());
        assertEquals(1, unfinished.length());
        assertEquals("com.galtevel.gca.vip", unfinished.getJSONObject(0).getString("productId"));

        // Seven traces in all come from the pays, the unfinished-info queries and the delete. Only
        // the set of their types is compared, so their order does not matter.
        waitFor(() -> PublisherServer.payTraces.size() == 7);
        java.util.Set<String> types = new java.util.HashSet<>();
        for (JSONObject t : PublisherServer.payTraces) types.add(t.getString("logType"));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("iap-sdk-pay", "iap-sdk-get_unfinshed_payinfos", "iap-sdk-delete_payinfo")), types);
    }

    @Test
    public void productInfoAnswersTheRegisteredDetails() throws Exception {
        final String[] answer = new String[1];
        // com.galtevel.gca.2 is not registered and is expected to be left out. The answer is read
        // without waiting, so the callback must run before requestProductInfo returns.
        GaltevelPay.requestProductInfo(new String[] { "com.galtevel.gca.1", "com.galtevel.gca.vip", "com.galtevel.gca.2" },
                json -> answer[0] = json);
        JSONArray details = new JSONArray(answer[0]);
        assertEquals(2, details.length());
        assertEquals("$0.99", details.getJSONObject(0).getString("price"));
        assertEquals("subs", details.getJSONObject(1).getString("type"));
    }

    /**
     * Listener for subscribe: success is ignored, and any failure throws and fails the test.
     */
    private static class GaltevelPayListenerForTest implements IPayCallback {
        @Override
        public void onSuccess(PayInfo payInfo) {
        }

        @Override
        public void onFailed(int errorCode, String errorDetailCode, String errorMessage) {
            throw new AssertionError(errorMessage);
        }
    }
}
