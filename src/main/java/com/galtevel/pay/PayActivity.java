/*
 * Starts the store's PendingIntent for a result, forwards the answer to
 * GaltevelPay.onPurchaseResult and finishes, either from onCreate's failure path or from
 * onActivityResult.
 */
package com.galtevel.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/**
 * Hosts the store's buy screen and hands its result to GaltevelPay.
 */
public class PayActivity extends Activity {

	static final String EXTRA_BUY_INTENT = "buyIntent";
	/**
	 * Matched in onActivityResult, so results of other requests are not forwarded.
	 */
	private static final int REQUEST_BUY = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PendingIntent buyIntent = getIntent().getParcelableExtra(EXTRA_BUY_INTENT);
		try {
			startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_BUY, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException | RuntimeException e) {
			GaltevelPay.onPurchaseResult(RESULT_CANCELED, null);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_BUY) {
			GaltevelPay.onPurchaseResult(resultCode, data);
			finish();
		}
	}
}
