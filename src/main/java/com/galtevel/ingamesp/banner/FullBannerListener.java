/*
 * Callbacks of the full banner: moving into the game, and two kinds of close.
 */
package com.galtevel.ingamesp.banner;

public interface FullBannerListener {
	void onMoveInGame(String result);

	void closeFullBannerUser(String currentBoardKey);

	void closeFullBannerNothing(String currentBoardKey);
}
