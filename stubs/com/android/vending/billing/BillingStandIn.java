// Stand-in for the Play Store billing service (the store is not rebuilt). It knows only the
// products a test registered, and answers unpaid unless a test's own call set paid. A purchase
// goes through PurchaseStandInActivity, as the store's buy screen would.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStandIn extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    private static final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    private static boolean paid = false;
    private static int orders = 0;
    private final Context context;

    public BillingStandIn(Context context) {
        this.context = context;
    }

    /** A test's own call: the store offers this product. */
    public static void registerProduct(String sku, String type, String price, String currency) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("productId", sku).put("type", type).put("price", price).put("price_currency_code", currency)
                .put("title", sku).put("description", sku);
        products.put(sku, o);
    }

    /** A test's own call: purchases are paid from now on (false again for unpaid). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void reset() {
        products.clear();
        paid = false;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject o = products.get(sku);
            // Details hold only the fields registerProduct set, while the Play Store's own details
            // also carry fields such as price_amount_micros.
            if (o != null && type.equals(o.optString("type"))) details.add(o.toString());
        }
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        JSONObject product = products.get(sku);
        // Every known product gets a buy intent here however often it was bought, whereas the Play
        // Store answers ITEM_ALREADY_OWNED for an owned, unconsumed product.
        if (product == null || !type.equals(product.optString("type"))) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return result;
        }
        Intent buy = new Intent(context, PurchaseStandInActivity.class);
        buy.putExtra("productId", sku).putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++orders, buy, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    static synchronized String buy(Intent request) throws JSONException {
        if (!paid) return null;
        JSONObject purchase = new JSONObject();
        purchase.put("orderId", "GPA." + System.currentTimeMillis() + "." + (++orders))
                .put("packageName", request.getStringExtra("packageName"))
                .put("productId", request.getStringExtra("productId"))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", request.getStringExtra("developerPayload"))
                .put("purchaseToken", java.util.UUID.randomUUID().toString());
        return purchase.toString();
    }
}
