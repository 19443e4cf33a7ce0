/*
 * Single callback for when the agreement screen closes; GaltevelAuth keeps one in
 * mAgreeViewListener.
 */
package com.galtevel.ingamesp.agree;

public interface AgreeViewListener {
	void onClosedAgreement();
}
