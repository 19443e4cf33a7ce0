/*
 * Sign-in callbacks; onLoginFailed receives one of the GaltevelAuth error codes.
 */
package com.galtevel.auth;

public interface GaltevelAuthListener {
	void onLoginSuccess(String userKey);

	void onLoginFailed(int errorCode);

	void onLogout();
}
