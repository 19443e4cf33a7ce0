/*
 * Full-screen promotion banner for one banner code. show fetches the promotion list on a
 * background task, passes the JSON array to BannerDatabase.update, and displays the list it
 * returns; a failed or empty result ends with closeFullBannerNothing. DownloadBitmap fetches each
 * promotion's image in turn. The first image creates and shows the dialog, and with more than one
 * promotion a main-thread timer cycles mIndex. Every exit goes through close, which cancels
 * pending timers and dismisses, and the listener then hears closeFullBannerUser or onMoveInGame.
 */
package com.galtevel.ingamesp.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.network.HttpRequest;
import com.galtevel.core.text.Text;
import com.galtevel.cwebview.CWebViewController;
import com.galtevel.ingamesp.banner.database.BannerDatabase;
import com.galtevel.ingamesp.banner.database.DBItem;
import com.galtevel.ingamesp.banner.image.DownloadBitmap;

import org.json.JSONArray;

import java.util.List;

/**
 * The full-screen banner of one banner code: its live promotions, each for its RotateTime seconds,
 * with a close and a "don't show again" control; a tap follows the promotion's ClickURL.
 */
public class FullBanner {

	private final Activity mActivity;
	private final String mBannerCode;
	private final FullBannerListener mListener;
	private final BannerDatabase mDatabase;
	/**
	 * Main-thread handler for the rotation timer; close clears everything pending on it with
	 * removeCallbacksAndMessages(null).
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set once in onPostExecute, before any image loads; mIndex always stays within its size.
	 */
	private List<ContentValues> mPromotions;
	private int mIndex = 0;
	private Dialog mDialog;
	private ImageView mImage;

	public FullBanner(Activity activity, String bannerCode, FullBannerListener listener) {
		mActivity = activity;
		mBannerCode = bannerCode;
		mListener = listener;
		mDatabase = new BannerDatabase(activity);
	}

	public void show() {
		new AsyncTask<Void, Void, List<ContentValues>>() {
			@Override
			protected List<ContentValues> doInBackground(Void... params) {
				// A null response, a non-200 status or no body all end as nothing to show.
				HttpRequest.HttpResponse response = HttpRequest.doGet(CoreConstants.BaseURL.PROMOTION_URL
						+ "/promotion/list?GameId=" + CoreConstants.GAME_ID + "&BannerCode=" + mBannerCode, null);
				if (response == null || response.getStatusCode() != 200 || response.getContent() == null)
					return null;
				try {
					return mDatabase.update(new JSONArray(response.getContent()));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ContentValues> promotions) {
				if (promotions == null || promotions.isEmpty()) {
					mListener.closeFullBannerNothing(mBannerCode);
					return;
				}
				mPromotions = promotions;
				load();
			}
		}.execute();
	}

	private ContentValues current() {
		return mPromotions.get(mIndex);
	}

	/** Loads the current promotion's image, scaled to the screen width. */
	private void load() {
		int width = mActivity.getResources().getDisplayMetrics().widthPixels;
		new DownloadBitmap(mActivity, current().getAsString(DBItem.IU), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A failure before the dialog exists ends the banner with closeFullBannerNothing.
				// A failure during rotation is ignored: the current image stays, and since no new
				// timer is posted, rotation stops.
				if (msg.obj instanceof Bitmap) {
					showImage((Bitmap) msg.obj);
				} else if (mDialog == null) {
					mListener.closeFullBannerNothing(mBannerCode);
				}
			}
		}, true, width).execute();
	}

	private void showImage(Bitmap bitmap) {
		// The first image creates the dialog. Later images apply only while it is still showing,
		// so an image that arrives after close is dropped and starts no timer.
		if (mDialog == null) {
			createDialog();
			mDialog.show();
		} else if (!mDialog.isShowing()) {
			return;
		}
		mImage.setImageBitmap(bitmap);
		// A single promotion stays on screen with no timer.
		if (mPromotions.size() > 1) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The timer does nothing once the dialog is gone.
					if (mDialog.isShowing()) {
						// Wraps around: with three promotions the order is 0, 1, 2, 0. The delay
						// is the shown promotion's RT, read when posting, so RT 5 gives 5000 ms.
						mIndex = (mIndex + 1) % mPromotions.size();
						load();
					}
				}
			}, current().getAsInteger(DBItem.RT) * 1000L);
		}
	}

	private void createDialog() {
		mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// Not cancelable, so the back key does nothing; the only ways out are the two buttons and
		// an image tap whose target is not an http(s) URL.
		mDialog.setCancelable(false);
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);

		mImage = new ImageView(mActivity);
		mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An http or https PU goes to CWebViewController.showNewsWebViewWithBanner, and
				// the banner stays open with its timer still running. Any other value closes the
				// banner and is passed to onMoveInGame.
				String clickUrl = current().getAsString(DBItem.PU);
				if (clickUrl.startsWith("http://") || clickUrl.startsWith("https://")) {
					CWebViewController.getInstance().showNewsWebViewWithBanner(mActivity, clickUrl);
				} else {
					close();
					mListener.onMoveInGame(clickUrl);
				}
			}
		});
		layout.addView(mImage, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(mActivity);
		Button doNotShow = new Button(mActivity);
		doNotShow.setText(Text.values[31]);
		doNotShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the PID of the promotion on screen, then ends like the close button,
				// also reporting closeFullBannerUser.
				mDatabase.setDoNotShow(current().getAsString(DBItem.PID));
				close();
				mListener.closeFullBannerUser(mBannerCode);
			}
		});
		buttons.addView(doNotShow, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(mActivity);
		close.setText(Text.values[30]);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				mListener.closeFullBannerUser(mBannerCode);
			}
		});
		buttons.addView(close, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		mDialog.setContentView(layout);
	}

	private void close() {
		// Pending timers are removed before dismissing, so no further image load starts once the
		// banner is closed.
		mHandler.removeCallbacksAndMessages(null);
		mDialog.dismiss();
	}
}
