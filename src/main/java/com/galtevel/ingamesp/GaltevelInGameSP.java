/*
 * In-game service tied to one activity. Both actions post their UI work to that activity's main
 * thread with runOnUiThread, so they may be called from any thread. initExitPopup shows a quit
 * confirmation; showFullBanner hands one banner code to a new FullBanner, which fetches and shows
 * its promotions.
 */
package com.galtevel.ingamesp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.banner.FullBanner;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.ingamesp.exitpopup.ExitPopupListener;

/**
 * The in-game service of one activity: exit popup and full banner; the floating menu takes it as
 * its context.
 */
public class GaltevelInGameSP {

	public static final String Version = "1.0.0";

	private final Activity mActivity;

	public GaltevelInGameSP(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * Shows the popup immediately on each call. Quit calls exitApplication, and because it
	 * dismisses rather than cancels, onPopupDismissed does not run. Cancel and the back key both
	 * cancel, so both lead to onPopupDismissed.
	 */
	public void initExitPopup(final ExitPopupListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity)
						.setMessage(Text.values[10])
						.setPositiveButton(Text.values[11], new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.exitApplication();
							}
						})
						.setNegativeButton(Text.values[8], new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// cancel rather than dismiss, so the cancel listener fires and
								// reports onPopupDismissed.
								dialog.cancel();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								listener.onPopupDismissed();
							}
						}).create().show();
			}
		});
	}

	public void showFullBanner(final String bannerCode, final FullBannerListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new FullBanner on each call; it reports its outcome through the listener.
				new FullBanner(mActivity, bannerCode, listener).show();
			}
		});
	}
}
