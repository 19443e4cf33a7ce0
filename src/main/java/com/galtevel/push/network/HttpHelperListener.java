/*
 * Outcome of a push token registration: success or failure, with no detail.
 */
package com.galtevel.push.network;

public interface HttpHelperListener {
	void onSuccess();

	void onFailure();
}
