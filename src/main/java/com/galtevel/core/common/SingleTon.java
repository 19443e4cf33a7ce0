/*
 * Holds at most one progress dialog. Each show first dismisses the previous dialog, so overlapping
 * waits replace each other, and one dismiss ends them all.
 */
package com.galtevel.core.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds the one progress dialog the SDK shows while it waits for a server.
 */
public class SingleTon {

	private static SingleTon mInstance = new SingleTon();
	private ProgressDialog mProgressDialog;

	public static SingleTon getInstance() {
		return mInstance;
	}

	public void showProgressDialog(Context context, String message) {
		dismissProgressDialog();
		// With a non-Activity context or a finishing activity nothing is shown; the previous
		// dialog is already gone, so the screen is left without one.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing())
			return;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		// Cleared whether or not the dialog was showing, so a later call never touches the old
		// dialog.
		mProgressDialog = null;
	}
}
