// Stand-in for the Play Store's buy screen (the store is not rebuilt): it answers at once, with the
// purchase when a test set paid, else as the user cancelling.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseStandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        String purchase = null;
        try {
            purchase = BillingStandIn.buy(getIntent());
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        if (purchase == null) {
            data.putExtra("RESPONSE_CODE", BillingStandIn.RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, data);
        } else {
            data.putExtra("RESPONSE_CODE", BillingStandIn.RESULT_OK);
            data.putExtra("INAPP_PURCHASE_DATA", purchase);
            // Left empty here, whereas the Play Store sends a signature of the purchase data.
            data.putExtra("INAPP_DATA_SIGNATURE", "");
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
