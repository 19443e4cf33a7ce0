/*
 * Result of one purchase: the stored PayInfo, or GaltevelPay's error code with detail and message.
 */
package com.galtevel.pay;

public interface IPayCallback {
	void onSuccess(PayInfo payInfo);

	void onFailed(int errorCode, String errorDetailCode, String errorMessage);
}
