/*
 * Holds the version label of the payment module.
 */
package com.galtevel.pay;

public class PayContants {
	public static final String VersionName = "GaltevelPay 1.0.0";
}
