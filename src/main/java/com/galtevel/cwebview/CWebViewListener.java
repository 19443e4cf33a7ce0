package com.galtevel.cwebview;

/**
 * Called once the agreement web view has been closed.
 */
public interface CWebViewListener {
	
	/**
	 * WebView에 의한 Agreement가 종료된 시점에서 동작. 
	 */
	public void onClosedAgreement();
}
