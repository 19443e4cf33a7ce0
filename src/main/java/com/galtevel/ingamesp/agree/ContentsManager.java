/*
 * Binds the agreement layout's two web views and two check boxes by resource name in the app's
 * package, so the layout must define those ids. The constructor starts a background download of
 * both terms from AGREE_URL in the current SDK language. On success, the main thread stores and
 * shows them and sets the completion flag. Until then isDownloadComplete is false and getContents
 * returns null, while the check boxes can be read at any time.
 */
package com.galtevel.ingamesp.agree;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.core.network.HttpRequest;

/**
 * The two terms of the agreement screen: service (0) and privacy (1). Downloads them in the current
 * language, shows each in its web view, and tells whether the user confirmed each (its check box).
 */
public class ContentsManager {

	private static final String[] NAMES = { "service", "privacy" };

	private final String[] mContents = new String[2];
	private final WebView[] mWebViews = new WebView[2];
	private final CheckBox mServiceCheck;
	private final CheckBox mPrivacyCheck;
	private boolean mDownloadComplete = false;

	public ContentsManager(Activity activity, View mainView) {
		String packageName = activity.getPackageName();
		// getIdentifier gives 0 for an unknown name and findViewById then gives null, so a missing
		// id fails later, when that view is used.
		mWebViews[0] = (WebView) mainView.findViewById(activity.getResources().getIdentifier("agree_scroll_1", "id", packageName));
		mWebViews[1] = (WebView) mainView.findViewById(activity.getResources().getIdentifier("agree_scroll_2", "id", packageName));
		mServiceCheck = (CheckBox) mainView.findViewById(activity.getResources().getIdentifier("agree_check_1", "id", packageName));
		mPrivacyCheck = (CheckBox) mainView.findViewById(activity.getResources().getIdentifier("agree_check_2", "id", packageName));

		// With language "ko" and NAMES appended, the requests go to ".../terms/ko/service" and
		// ".../terms/ko/privacy".
		final String baseUrl = CoreConstants.BaseURL.AGREE_URL + "/terms/" + Common.getLanguageName(activity) + "/";
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				String[] contents = new String[2];
				for (int i = 0; i < 2; i++) {
					HttpRequest.HttpResponse response = HttpRequest.doGet(baseUrl + NAMES[i], null);
					// One failed request drops both, so the screen never shows one term without
					// the other; a 200 reply with no body still stores null.
					if (response == null || response.getStatusCode() != 200)
						return null;
					contents[i] = response.getContent();
				}
				return contents;
			}

			@Override
			protected void onPostExecute(String[] contents) {
				// After a failure the views stay empty and the flag stays false; nothing retries.
				if (contents == null)
					return;
				for (int i = 0; i < 2; i++) {
					mContents[i] = contents[i];
					mWebViews[i].loadDataWithBaseURL(null, contents[i], "text/html", "utf-8", null);
				}
				// Set on the main thread only after both views have their content.
				mDownloadComplete = true;
			}
		}.execute();
	}

	public boolean isDownloadComplete() {
		return mDownloadComplete;
	}

	/**
	 * Index 0 is the service term and 1 the privacy term; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getContents(int index) {
		return mContents[index];
	}

	public boolean isConfirmService() {
		return mServiceCheck.isChecked();
	}

	public boolean isConfirmPrivacy() {
		return mPrivacyCheck.isChecked();
	}
}
