/*
 * Shows a consent screen whose confirm button closes it only once the content manager reports both
 * the service and privacy terms confirmed. On close it notifies the listener held by GaltevelAuth
 * and stores the marketing radio choice. Every resource is looked up by name through getId, which
 * needs PACKAGE_NAME set first. The ContentsManager is built only when the confirm button's
 * slide-in animation ends, so the confirm and detail buttons do nothing until then. Both frames
 * take their orientation from the device configuration, once at creation and again on each
 * configuration change.
 */
package com.galtevel.auth.agree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.auth.GaltevelAuth;
import com.galtevel.auth.common.AuthCommon;
import com.galtevel.core.common.CLog;
import com.galtevel.core.common.StatusUtils;
import com.galtevel.core.text.Text;
import com.galtevel.ingamesp.agree.AgreeDetailActivity;
import com.galtevel.ingamesp.agree.ContentsManager;

public class AgreeActivity extends Activity{
	/**
	 * Assigned in onCreate before the first getId call; getId passes it to getIdentifier as the
	 * package to search.
	 */
	public static String PACKAGE_NAME;
	Resources mResources;

	private ContentsManager mContentsManager;
	private RadioGroup mAgreeRadioGroup;
	private RadioButton mNoButton;
	private RadioButton mYesButton;
	private LinearLayout mMainLayout;
	private LinearLayout mMarketingLayout;
	
	/**
	 * Filled by initRadioGroup and compared in mRadioListener to decide which button is drawn as
	 * checked.
	 */
	private int sms_radio_1_id;
	private int sms_radio_2_id;
	
	/**
	 * Any checked id other than the first radio takes the else branch, including -1 when the check
	 * is cleared, and then the second button gets the checked color.
	 */
	RadioGroup.OnCheckedChangeListener mRadioListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        	if(sms_radio_1_id == checkedId){
            	mYesButton.setTextColor(Color.parseColor("#00235f"));
            	mNoButton.setTextColor(Color.parseColor("#a1a1a1"));        		
        	}else{
        		mYesButton.setTextColor(Color.parseColor("#a1a1a1"));
        		mNoButton.setTextColor(Color.parseColor("#00235f"));
        	}
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        LayoutInflater inflater = LayoutInflater.from(this);
        mResources = getResources();
        PACKAGE_NAME = getPackageName();
        
        // getIdentifier returns 0 when no resource has the given name and type.
        int mainViewId			= getId("activity_agree", "layout");
        int header_id			= getId("agree_header", "id");
        getId("header_back", "drawable");
        getId("logo", "drawable");
        int mainFrameId			= getId("agree_main_frame", "id");
        int marketingFrameId	= getId("agree_marketing_layout", "id");
        int header_bar_id		= getId("agree_header_bar", "id");
        
        View mainView = inflater.inflate(mainViewId, null);
		setContentView(mainView);
		
		TextView titleView = (TextView) mainView.findViewById(header_id);
		titleView.setText(Text.values[67]);
		CLog.e("", "getRequestedOrientation " + getResources().getConfiguration().orientation);
        
		mMainLayout = (LinearLayout) mainView.findViewById(mainFrameId);
		mMarketingLayout = (LinearLayout) mainView.findViewById(marketingFrameId);
		// Configuration.orientation goes straight to setOrientation: portrait is 1, which equals
		// LinearLayout.VERTICAL, so the frames stack their children; landscape is 2, which is not
		// VERTICAL, so the children are laid out side by side.
		mMainLayout.setOrientation(getResources().getConfiguration().orientation);
		mMarketingLayout.setOrientation(getResources().getConfiguration().orientation);

		// initMarketingLayout needs mMarketingLayout, which is bound just above. initConfirmButton
		// starts the animation whose end creates mContentsManager.
		initMarketingLayout(mainView);
		initConfirmButton(mainView);
		initDetailButton(mainView);
		initRadioGroup(mainView);
		
		//애니메이션
		TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// The header slides from one full height above its place (-1.0 of itself) down to its
		// place over 500 ms.
		inAnim.setDuration(500);
		// X scales from 0 to 1 while Y stays at 1, pivoted at the center (0.5, 0.5), so the main
		// frame widens outward from its middle.
		ScaleAnimation scAni = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
		scAni.setDuration(500);

		RelativeLayout headerBar = (RelativeLayout) mainView.findViewById(header_bar_id);
		headerBar.startAnimation(inAnim);
		mMainLayout.startAnimation(scAni);
    }
    
    /**
     * Hides the marketing section unless a non-empty phone number is available and the carrier
     * code begins with "450".
     */
    private void initMarketingLayout(View mainView){
    	StatusUtils util = new StatusUtils(getApplicationContext());
    	String phone = util.getPhoneNumber();
    	String mcnc = util.getCarrierCode();
    	
    	if(phone == null || "".equals(phone) || !mcnc.startsWith("450")){
    		mMarketingLayout.setVisibility(View.GONE);
    	}
    }
    
	private void initConfirmButton(View mainView){
		int bottom_button_id = getId("agree_bottom_button", "id");
		int scroll_1_id = getId("agree_scroll_1", "id");
		int scroll_2_id = getId("agree_scroll_2", "id");

		WebView scroll1 = (WebView) mainView.findViewById(scroll_1_id);
		WebView scroll2 = (WebView) mainView.findViewById(scroll_2_id);
		
		scroll1.setHorizontalScrollBarEnabled(false);
		scroll2.setHorizontalScrollBarEnabled(false);
		
		Button bottomButton = (Button) mainView.findViewById(bottom_button_id);
		bottomButton.setText(Text.values[66]);
		bottomButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener registered, or before mContentsManager exists, taps do nothing
				// and the screen stays open.
				if(GaltevelAuth.getInstance().mAgreeViewListener != null && mContentsManager != null){
					// Both confirmations are required. With service confirmed but privacy not, the
					// popup shows text 65; with service unconfirmed, whatever the privacy state,
					// it shows text 64.
					if(mContentsManager.isConfirmPrivacy() && mContentsManager.isConfirmService()){
						// The listener is told first, then the radio choice is saved, then the
						// screen closes.
						GaltevelAuth.getInstance().mAgreeViewListener.onClosedAgreement();
						int checkedId = mAgreeRadioGroup.getCheckedRadioButtonId();
						saveMarketingAgree(checkedId);
						finish();
					}else{
						if(mContentsManager.isConfirmService()){
							showPopupDialog(Text.values[65]);
						}else{
							showPopupDialog(Text.values[64]);
						}
					}
				}
			}
		});

		//애니메이션
		TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		// The button rises from 1.5 of its own height below its place. Only when this 500 ms slide
		// ends does onAnimationEnd build the ContentsManager.
		outAnim.setDuration(500);
		bottomButton.startAnimation(outAnim);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Until this runs mContentsManager is null, which is why every tap handler checks
				// it; mainView is captured from initConfirmButton's parameter.
				mContentsManager = new ContentsManager(AgreeActivity.this, mainView);
			}
		});
	}
	
	/**
	 * Maps the checked radio to a stored code: first radio 1, second radio 2, anything else 0. For
	 * example, -1 when nothing is checked is saved as 0.
	 */
	private void saveMarketingAgree(int checkedId){
		int radio1Id		= getId("agree_radio_1", "id");
    	int radio2Id		= getId("agree_radio_2", "id");
    	
    	CLog.e("saveMarketingAgree", checkedId + " : " + radio1Id + " : " + radio2Id);
    	
    	int savedCheckedValue = 0;
    	if(radio1Id == checkedId){
        	savedCheckedValue = 1;
    	} else if(radio2Id == checkedId) {
        	savedCheckedValue = 2;
    	}
    	
    	AuthCommon.setSMSAgreement(getApplicationContext(), savedCheckedValue);
	}
	
	private void showPopupDialog(String content){
		AlertDialog.Builder builder = null;
 		// SDK_INT above 10 means API 11 or later, where the Builder constructor that takes a theme
 		// exists; older devices get the default dialog theme.
 		if(Build.VERSION.SDK_INT>10){
 			builder = new AlertDialog.Builder(AgreeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
 		}else{
 			builder = new AlertDialog.Builder(AgreeActivity.this);
 		}
 		builder.setMessage(content);
 		builder.setPositiveButton(Text.values[7], new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
		       dialog.dismiss();
	        }
 		});
			  
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Each detail button opens AgreeDetailActivity only after mContentsManager exists and reports
	 * its download complete; until then taps are ignored.
	 */
	private void initDetailButton(View mainView){
		int more_button1_id = getId("agree_more_1_button", "id");
		int more_button2_id = getId("agree_more_2_button", "id");
		
		Button moreButton1 = (Button) mainView.findViewById(more_button1_id);
		Button moreButton2 = (Button) mainView.findViewById(more_button2_id);
		
		moreButton1.setText(Text.values[61]);
		moreButton2.setText(Text.values[61]);
		
		moreButton1.setPaintFlags(moreButton1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		moreButton2.setPaintFlags(moreButton1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		moreButton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mContentsManager != null && mContentsManager.isDownloadComplete()){
					// Content type 0 is paired with title 48, the same text set on the service
					// label below; type 1 is paired with 63, the privacy label's text.
					startActivity(0, Text.values[48]);
				}
			}
		});
		moreButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mContentsManager != null && mContentsManager.isDownloadComplete()){
					startActivity(1, Text.values[63]);
				}
			}
		});
		
		((TextView)mainView.findViewById(getId("agree_text_service", "id"))).setText(Text.values[48]);
		((TextView)mainView.findViewById(getId("agree_text_privacy", "id"))).setText(Text.values[63]);
    }
	
	private void initRadioGroup(View mainView){
		// Stores both radio ids in fields so mRadioListener can compare against them.
		mAgreeRadioGroup		= (RadioGroup) mainView.findViewById(getId("agree_radiogroup", "id"));
		
		int sms_text_1_id 		= getId("agree_sms_text_1", "id");
		int sms_text_2_id 		= getId("agree_sms_text_2", "id");
		
		sms_radio_1_id 			= getId("agree_radio_1", "id");
		sms_radio_2_id 			= getId("agree_radio_2", "id");
		
		TextView smsText1 = (TextView) mainView.findViewById(sms_text_1_id);
		TextView smsText2 = (TextView) mainView.findViewById(sms_text_2_id);
		
		smsText1.setText(Text.values[68]);
		// The second line gets a fixed Korean sentence only when the language check matches "ko";
		// otherwise it is left empty.
		smsText2.setText(Text.getLanguage() == "ko" ? "코벡스게임즈 게임 소식을 받아보세요!" : "");
		mYesButton = (RadioButton) mainView.findViewById(sms_radio_1_id);
		mNoButton = (RadioButton) mainView.findViewById(sms_radio_2_id);
		
		mYesButton.setText(Text.values[69]);
		mNoButton.setText(Text.values[70]);

		mAgreeRadioGroup.setOnCheckedChangeListener(mRadioListener);
	}
	
	/**
	 * Overloads Activity.startActivity with (int, String). It reads mContentsManager without a
	 * null check, so it relies on both callers checking it first.
	 */
	private void startActivity(int contentsType, String title){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AgreeDetailActivity.class);
		intent.putExtra("agreeContents", mContentsManager.getContents(contentsType));
		intent.putExtra("agreeTitle", title);
		// CLEAR_TOP reuses an AgreeDetailActivity already in the task and closes anything above
		// it, instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |	Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("Korvex", "onConfigurationChanged " + newConfig.orientation);
		// Applies the new orientation to both frames the same way onCreate does, for changes
		// delivered here instead of by recreating the activity.
		mMainLayout.setOrientation(newConfig.orientation);
		mMarketingLayout.setOrientation(newConfig.orientation);
	}
	
	@Override
	public void onBackPressed() {
		// back button is ignored on this screen
	}
	
    /**
     * Returns 0 when no resource with that name and type exists in PACKAGE_NAME.
     */
    private int getId(String resourceName, String type) {
        return getResources().getIdentifier(resourceName, type, PACKAGE_NAME );
    }
    
    @Override
	public void finish() {
		super.finish();
		// Every finish, including the one after a successful confirm, uses a fade instead of the
		// default transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
