/*
 * Receives product details as the text of a JSON array, empty when none were found.
 */
package com.galtevel.pay;

public interface IProductCallback {
	void onResponse(String jsonProductInfo);
}
