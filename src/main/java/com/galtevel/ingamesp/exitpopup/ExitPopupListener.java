/*
 * Callbacks of the exit popup: it was dismissed, or the app should exit.
 */
package com.galtevel.ingamesp.exitpopup;

public interface ExitPopupListener {
	void onPopupDismissed();

	void exitApplication();
}
