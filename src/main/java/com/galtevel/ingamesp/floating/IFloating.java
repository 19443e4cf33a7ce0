/*
 * Contract for a floating icon that is set up once with size, position and listener, then shown or
 * hidden.
 */
package com.galtevel.ingamesp.floating;

import com.galtevel.ingamesp.GaltevelInGameSP;

public interface IFloating {
	public void initialize(GaltevelInGameSP context, int drawableId, int requestCode, int width, int height, int position, FloatingListener listener);
	public void show();
	public void hide();
}
