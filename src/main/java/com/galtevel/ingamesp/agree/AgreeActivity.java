/*
 * Shows an agreement screen where the user must confirm two sets of terms and pick yes or no for
 * advertising notices, then sends the choice to a server before closing. onCreate inflates the
 * layout by resource names looked up at runtime, fills labels from Text.values and animates the
 * header, body and confirm button in. The ContentsManager behind the checks and detail pages
 * exists only once the button's animation ends. Confirming calls sendAgreement, whose success path
 * may show a non-cancelable notice, ask for phone-state permission and send again. exit() then
 * notifies the listener held by Agreement, stores the agreement and finishes.
 */
package com.galtevel.ingamesp.agree;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.core.common.GaltevelActivity;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.permission.PermissionUtil;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.agree.network.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AgreeActivity extends GaltevelActivity {

	Resources mResources;
	/**
	 * Kept as fields so mRadioListener can compare the checked id against the first radio.
	 */
	private int sms_radio_1_id;
	private int sms_radio_2_id;

	private LinearLayout mMainLayout;
	private LinearLayout mMarketingLayout;
	private ContentsManager mContentsManager;

    /**
     * Assigned at the start of onCreate and read by getId, so every resource lookup must come
     * after that assignment; being static, it holds the value from the latest instance.
     */
    public static String PACKAGE_NAME;

    /**
     * Set when the number is loaded on confirm, so the notice dialog's button then skips the
     * permission request.
     */
    private boolean mPhoneNumberLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(this);
		mResources = getResources();
    	PACKAGE_NAME = getPackageName();

        int mainViewId = getId("activity_ingame_agree", "layout");
        int header_id = getId("agree_header", "id");
        getId("header_back", "drawable");
        getId("logo", "drawable");
        int mainFrameId = getId("agree_main_frame", "id");
        int marketingFrameId = getId("agree_marketing_layout", "id");
        int header_bar_id = getId("agree_header_bar", "id");

        final View mainView = inflater.inflate(mainViewId, null);
        setContentView(mainView);

		TextView titleView = (TextView) mainView.findViewById(header_id);
		titleView.setText(Text.values[67]);

		CLog.e("", "getRequestedOrientation " + getResources().getConfiguration().orientation);

		mMainLayout = (LinearLayout) mainView.findViewById(mainFrameId);
		mMarketingLayout = (LinearLayout) mainView.findViewById(marketingFrameId);
		// The configuration's orientation value is passed as it stands to both layouts;
		// onConfigurationChanged repeats this for later changes.
		mMainLayout.setOrientation(getResources().getConfiguration().orientation);
		mMarketingLayout.setOrientation(getResources().getConfiguration().orientation);
		initMarketingLayout(mainView);
		// The end of the animation started here creates mContentsManager; until then the confirm
		// and detail buttons ignore taps.
		initConfirmButton(mainView);
		initDetailButton(mainView);
		initRadioGroup(mainView);

		// Y runs from -1 to 0 of the header's own height, so it starts one full height above its
		// place and slides down over 500 ms.
		TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
		inAnim.setDuration(500);

		// X scales from 0 to 1 while Y stays at 1, pivoting on the centre, so the body widens
		// outward from a vertical centre line.
		ScaleAnimation scAni = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scAni.setDuration(500);

		RelativeLayout headerBar = (RelativeLayout) mainView.findViewById(header_bar_id);
		headerBar.startAnimation(inAnim);
		mMainLayout.startAnimation(scAni);
	}

	private void initMarketingLayout(View mainView) {
		String languageCode = getResources().getConfiguration().locale.getLanguage().toLowerCase();
        // Only a Korean locale keeps the marketing section; any other language, e.g. "en", removes
        // it from layout with GONE.
        boolean languageKo = (languageCode.equals("ko")) ? true : false;

        if (!languageKo) {
        	mMarketingLayout.setVisibility(View.GONE);
        }
	}

	private void initConfirmButton(View mainView) {
		int bottom_button_id = getId("agree_bottom_button", "id");
		int scroll_1_id = getId("agree_scroll_1", "id");
		int scroll_2_id = getId("agree_scroll_2", "id");
		WebView scroll1 = (WebView) mainView.findViewById(scroll_1_id);
		WebView scroll2 = (WebView) mainView.findViewById(scroll_2_id);
		scroll1.setHorizontalScrollBarEnabled(false);
		scroll2.setHorizontalScrollBarEnabled(false);

		Button bottomButton = (Button) mainView.findViewById(bottom_button_id);
		bottomButton.setText(Text.values[66]);
		bottomButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Taps are ignored until a listener is registered through Agreement; exit() later
				// calls that same listener.
				AgreeViewListener listener = Agreement.getInstance().mAgreeViewListener;
				if (listener == null) {
					return;
				}

				if (mContentsManager != null) {
					// Both confirmations are needed; when both are missing, the isConfirmService
					// branch wins and Text.values[64] is shown.
					if (mContentsManager.isConfirmPrivacy() && mContentsManager.isConfirmService()) {

						// The number is loaded here only when the device has telephony and the
						// permission is already granted; otherwise the notice dialog's button may
						// request it later.
						if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
								&& PermissionUtil.hasSelfPermission(AgreeActivity.this, Manifest.permission.READ_PHONE_STATE)) {
							StatusUtils.loadPhoneNumber(AgreeActivity.this);
	                    	mPhoneNumberLoaded = true;
	                    }

						// true lets a successful reply show the notice dialog if the user chose
						// yes.
						sendAgreement(true);
					}
					else if (!mContentsManager.isConfirmService()) {
						showDialog(Text.values[64]);
					}
					else {
						showDialog(Text.values[65]);
					}
				}
			}

		});

		// Y runs from 1.5 of the button's height below its place back to 0, so it slides up into
		// view.
		TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0);
		outAnim.setDuration(500);
		bottomButton.startAnimation(outAnim);
		// The listener is attached after startAnimation but before the first frame is drawn, so
		// onAnimationEnd still runs and builds mContentsManager from the inflated view.
		outAnim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				mContentsManager = new ContentsManager(AgreeActivity.this, mainView);
			}

		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showDialog(String content) {
		createDialogBuilder(content, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showNonCancelableDialog(String content, DialogInterface.OnClickListener listener) {
		// setCancelable(false) stops back and outside taps from closing it, and the key listener
		// also consumes the search key, so the positive button is the way to close it and run
		// listener.
		createDialogBuilder(content, listener)
				.setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				}).create().show();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private AlertDialog.Builder createDialogBuilder(String content, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder;
		// API 11 and later get the Holo light theme through the two-argument constructor; older
		// versions use the default theme.
		if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.GINGERBREAD_MR1){
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setMessage(content);
		builder.setPositiveButton(Text.values[7], listener);
		return builder;
	}

	private void initDetailButton(View mainView) {
		int more_button1_id = getId("agree_more_1_button", "id");
		int more_button2_id = getId("agree_more_2_button", "id");
		Button moreButton1 = (Button) mainView.findViewById(more_button1_id);
		Button moreButton2 = (Button) mainView.findViewById(more_button2_id);
		moreButton1.setText(Text.values[61]);
		moreButton2.setText(Text.values[61]);
		moreButton1.setPaintFlags(moreButton1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		moreButton2.setPaintFlags(moreButton1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		moreButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detail pages open only once mContentsManager exists and reports its download
				// complete.
				if (mContentsManager != null && mContentsManager.isDownloadComplete()) {
					// Index 0 pairs with the title shown at agree_text_service below, and
					// moreButton2 pairs index 1 with the agree_text_privacy title.
					startActivity(0, Text.values[48]);
				}
			}
		});

		moreButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContentsManager != null && mContentsManager.isDownloadComplete()) {
					startActivity(1, Text.values[63]);
				}
			}
		});

		TextView text_service = (TextView) mainView.findViewById(getId("agree_text_service", "id"));
		text_service.setText(Text.values[48]);

		TextView text_privacy = (TextView) mainView.findViewById(getId("agree_text_privacy", "id"));
		text_privacy.setText(Text.values[63]);
	}

    private RadioGroup mAgreeRadioGroup;
    private RadioButton mYesButton;
    private RadioButton mNoButton;
    /**
     * Defaults to true, so confirming without touching the radio group sends consent to notices.
     */
    private boolean mADNoticeChecked = true;

    private void initRadioGroup(View mainView) {
        mAgreeRadioGroup = (RadioGroup) mainView.findViewById(getId("agree_radiogroup", "id"));
        int sms_text_1_id = getId("agree_sms_text_1", "id");
        int sms_text_2_id = getId("agree_sms_text_2", "id");
        sms_radio_1_id = getId("agree_radio_1", "id");
        sms_radio_2_id = getId("agree_radio_2", "id");

        TextView smsText1 = (TextView) mainView.findViewById(sms_text_1_id);
        TextView smsText2 = (TextView) mainView.findViewById(sms_text_2_id);

        smsText1.setText(Text.values[107]);
        smsText2.setText(Text.getLanguage() == "ko" ? Text.values[108] : "");

        mYesButton = (RadioButton) mainView.findViewById(sms_radio_1_id);
        mNoButton = (RadioButton) mainView.findViewById(sms_radio_2_id);
        mYesButton.setText(Text.values[69]);
        mNoButton.setText(Text.values[70]);

		mAgreeRadioGroup.setOnCheckedChangeListener(mRadioListener);
	}

	RadioGroup.OnCheckedChangeListener mRadioListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any id other than the first radio, including -1 if the group is cleared, counts as
			// declining; the chosen button gets the darker colour and the other grey.
			if (sms_radio_1_id == checkedId) {
				mYesButton.setTextColor(Color.parseColor("#00235f"));
				mNoButton.setTextColor(Color.parseColor("#a1a1a1"));
                mADNoticeChecked = true;
			} else {
				mYesButton.setTextColor(Color.parseColor("#a1a1a1"));
				mNoButton.setTextColor(Color.parseColor("#00235f"));
                mADNoticeChecked = false;
			}
		}
	};

	/**
	 * Callers must check mContentsManager first, since getContents is called on it directly; the
	 * index selects which contents go to AgreeDetailActivity with the title.
	 */
	private void startActivity(int index, String titleString) {

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AgreeDetailActivity.class);
		intent.putExtra("agreeContents", mContentsManager.getContents(index));
		intent.putExtra("agreeTitle", titleString);
		// CLEAR_TOP closes any activities above an existing AgreeDetailActivity in its task before
		// the intent reaches it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	Log.e("Galtevel", "onConfigurationChanged " + newConfig.orientation);

    	mMainLayout.setOrientation(newConfig.orientation);
    	mMarketingLayout.setOrientation(newConfig.orientation);
    }

    // Back is ignored while the agreement screen is shown.
    @Override
    public void onBackPressed() {
    }

    private int getId(String name, String defType) {
    	// Resources.getIdentifier returns 0 when no resource of that name and type exists in this
    	// package.
    	return getResources().getIdentifier(name, defType, PACKAGE_NAME);
    }

    @Override
    public void finish() {
    	super.finish();

		// Set after super.finish() so this fade replaces the default exit transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

	/**
	 * showADNotice is true on the first send from the confirm button and false on the resend after
	 * the permission is granted, so the notice appears at most once and the second success goes
	 * straight to exit().
	 */
	private void sendAgreement(final boolean showADNotice) {
		HttpHelper.getInstance().requestAgreement(this, mADNoticeChecked, new HttpHelper.HttpHelperListener() {

			@Override
			public void onSuccess(HttpHelper.ResultData result) {
                // mADNoticeChecked is read again when the reply arrives, so the radio choice at
                // that moment decides.
                if (showADNotice && mADNoticeChecked) {
					final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
					final Date date = new Date(System.currentTimeMillis());
					// Today's local date as a four-digit year, two-digit month and two-digit day
					// joined by dots, which String.format puts into Text.values[109].
					final String curTime = dateFormat.format(date);
					final String message = String.format(Text.values[109], curTime);
					showNonCancelableDialog(message, mADNoticeClickListener);
                }

				else {
					exit();
                }
			}

			@Override
			public void onFailure(HttpHelper.ResultData result) {
                // The screen stays open behind a dismissable message and nothing is stored, so the
                // user can tap confirm again.
                showDialog(Text.values[27]);
			}

		});
	}

    /**
     * The listener is told first, then the flag is saved so Agreement.startAgreeActivity skips
     * this screen next time, then finish() closes with a fade.
     */
    private void exit() {
		Agreement.getInstance().mAgreeViewListener.onClosedAgreement();
		Agreement.getInstance().setServiceAgreement(AgreeActivity.this, true);
		finish();
	}

	DialogInterface.OnClickListener mADNoticeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			final boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

			// Permission is requested only if the number was not loaded on confirm and the device
			// has telephony; otherwise the screen closes at once.
			if (!mPhoneNumberLoaded && hasTelephony) {

				PermissionUtil.request(AgreeActivity.this,
					1,
					new String[]{Manifest.permission.READ_PHONE_STATE},
					"",
					"",
					new PermissionUtil.PermissionRequsetCallback() {
						@Override
						public void onRequestPermissionsResult(int requestCode, boolean success) {
							// On grant the number is loaded and the agreement sent again without
							// the notice; on denial the screen closes without a resend.
							if (success) {
								StatusUtils.loadPhoneNumber(AgreeActivity.this);
								sendAgreement(false);
							} else {
								exit();
							}
						}
					});
			} else {
				exit();
			}
        }
    };

}
