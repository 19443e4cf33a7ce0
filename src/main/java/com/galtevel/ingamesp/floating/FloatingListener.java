/*
 * Callbacks telling whether the floating button was shown or not.
 */
package com.galtevel.ingamesp.floating;

public interface FloatingListener {
	void onSucess();

	void onFailure();
}
