/*
 * Builds a full-screen web page screen in code: a vertical layout holding an optional title bar
 * and a WebView that loads a URL taken from the intent. The intent's webViewType decides whether
 * the bar is shown, whether the page is fetched by GET or by POST with the intent's postData, what
 * the bar's title reads, and whether Back does anything. A chrome client shows a progress dialog
 * while loading and turns page alerts and confirms into native dialogs. A view client keeps some
 * links inside the WebView, hands others to an outside app, and treats a link starting with
 * "closeweb" as a request to close.
 */
package com.galtevel.cwebview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtevel.core.common.CLog;
import com.galtevel.core.common.Utils;
import com.galtevel.cwebview.option.DelayOnClickListenerWithMask;
import com.galtevel.cwebview.option.WebViewType;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class CWebViewActivity extends Activity {
	
	private static final int BAR_HEIGHT = 45;
	private static final int BTN_CLOSE_WIDTH = 46;
	private static final int BTN_CLOSE_PADDING = 10;
	private static final int BTN_CLOSE_WEIGHT = 24;

	/**
	 * Static, so these hold the values of the most recently created instance; onCreate overwrites
	 * both from the intent.
	 */
	private static int mWebViewType = WebViewType.WEBVIEW_TYPE_NOTICE;
	private static String mUrl = "";
	
	private WebView mWebView;
	private ProgressDialog mProgressDialog;
	private LinearLayout mMainLayout;
	private String postData = "";
    private String mTitle = "";
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mMainLayout = new LinearLayout(getApplicationContext());
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		addContentView(mMainLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// When extras are missing, the type falls back to notice, and postData, the URL and the
		// title become null.
		mWebViewType = getIntent().getIntExtra("webViewType", WebViewType.WEBVIEW_TYPE_NOTICE);
		postData = getIntent().getStringExtra("postData");
		mUrl = getIntent().getStringExtra("webViewUrl");
        mTitle = getIntent().getStringExtra("title");
		
		initProgressDialog();
		initWebView();
	}
	
	private void initWebView(){
		mWebView = new WebView(this);
		mWebView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setBackgroundColor(Color.WHITE);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// The agreement type gets no title bar and so no close button. Since onBackPressed also
		// ignores Back for that type, a closeweb link is its only way out.
		if(mWebViewType != WebViewType.WEBVIEW_TYPE_AGREEMENT){
			mMainLayout.addView(makeTitleBar(mWebViewType));
		}
		mMainLayout.addView(mWebView);
		
		CLog.e("", mUrl);
		if(postData != null){
			CLog.e("", postData);
		}
		
		// Only type 2 uses GET; every other type sends postData as the POST body, empty when absent.
		if(mWebViewType == WebViewType.WEBVIEW_TYPE_WEB_PAGE){
			mWebView.loadUrl(mUrl);
		}else{
			// The body is turned into UTF-8 bytes for postUrl; for example "a=1&b=2" is sent as
			// those seven bytes.
			mWebView.postUrl(mUrl, EncodingUtils.getBytes(postData == null ? "" : postData, "UTF-8"));
		}
	}
	
	private void initProgressDialog(){
		 mProgressDialog = new ProgressDialog(this);
		 mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 mProgressDialog.setMessage("Loading...");
		 // Cancelable, so Back can dismiss it during a load, but the next progress update below
		 // 100 shows it again.
		 mProgressDialog.setCancelable(true);
	}
 
	private class CustomWebChromeClient extends WebChromeClient {
		 @Override
		 public void onProgressChanged(WebView view, int newProgress) {
		  super.onProgressChanged(view, newProgress);
		  // Below 100 the dialog is shown, with the isShowing check avoiding repeat show calls; at
		  // 100 it is dismissed. The isFinishing checks keep both steps from touching the dialog
		  // while the activity is closing.
		  if (newProgress < 100) {
		   if (isFinishing() == false && mProgressDialog != null && !mProgressDialog.isShowing()) {
		    mProgressDialog.show();
		   }
		  } else {
		   if (isFinishing() == false && mProgressDialog != null) {
		    mProgressDialog.dismiss();
		   }
		  }
		 }
		 
		 @Override
		 public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		      
		     // Returning true tells the WebView this alert is handled here; the page's script
		     // waits until result.confirm() is called, and the non-cancelable dialog ensures that
		     // only OK ends the wait.
		     new AlertDialog.Builder(CWebViewActivity.this)
		         .setTitle("Alert")
		         .setMessage(message)
		         .setPositiveButton("OK",
		             new AlertDialog.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which) {
		                        result.confirm();
		                   }
		         })
		         .setCancelable(false)
		         .create()
		         .show();
		 
		     return true;
		}
		 
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		 	// Same pattern as onJsAlert: Ok calls confirm(), so the page's confirm returns true,
		 	// and Cancel calls cancel(), so it returns false. Blocking outside dismissal ensures
		 	// one of the two always resolves the result.
		 	new AlertDialog.Builder(CWebViewActivity.this)
		             .setTitle("Alert")
		             .setMessage(message)
		             .setPositiveButton("Ok",
		                 new AlertDialog.OnClickListener() {
		                     public void onClick(DialogInterface dialog, int which) {
		                            result.confirm();
		                     }
		             })
		             .setNegativeButton("Cancel",
		                 new AlertDialog.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                              result.cancel();
		                     	}
		                 })
		             .setCancelable(false)
		             .create()
		             .show();
		         return true;
		}		
	}

	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 String browser = Uri.parse(url).getQueryParameter("browser");
		 if(url.startsWith("http://") && browser == null){
		  view.loadUrl(url);
		 }else if(url.toLowerCase().startsWith("closeweb")){
		  if(CWebViewController.mCWebViewListener != null){
			  CWebViewController.mCWebViewListener.onClosedAgreement();
		     finish();
		  }
		 }
		 else{
		  startWebActivity(url);
		 }
		 return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			CLog.e("", "");
			// Any load error replaces the page with the bundled English network error page from
			// the assets folder.
			mWebView.loadUrl("file:///android_asset/html/error/en/mo_network.html");
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,	SslError error) {
			super.onReceivedSslError(view, handler, error);
			CLog.e("", "");
			// SSL errors take the same path: super is called first, then the local error page is
			// loaded in its place.
			mWebView.loadUrl("file:///android_asset/html/error/en/mo_network.html");
		}
	}
	
	/**
	 * Builds a 45 dp bar with a top-to-bottom two-color gradient, a centered title, a close image
	 * pinned bottom-right, and a 1 dp bottom divider. Children are added in that order, so the
	 * divider is drawn over the others.
	 */
	private RelativeLayout makeTitleBar(int webViewType) {
		RelativeLayout titlebarLayout = new RelativeLayout(getApplicationContext());
		titlebarLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getInstance().PixelFromDP(getApplicationContext(), BAR_HEIGHT)));
		GradientDrawable drawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#39b7e6"), Color.parseColor("#2c8db1") });
		titlebarLayout.setBackgroundDrawable(drawable);

		Bitmap bmClose = null;
		// If the asset cannot be opened or decoded, bmClose stays null and the close view shows no
		// image but can still be tapped.
		try (InputStream closeImage = getAssets().open("close_btn.png")) {
			bmClose = BitmapFactory.decodeStream(closeImage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 닫기 버튼
		ImageView img_close = new ImageView(getApplicationContext());
		// 46 dp wide and as tall as the bar, anchored to the right and bottom edges.
		RelativeLayout.LayoutParams close_param = new RelativeLayout.LayoutParams(Utils.getInstance().PixelFromDP(getApplicationContext(), BTN_CLOSE_WIDTH), Utils.getInstance().PixelFromDP(getApplicationContext(), BAR_HEIGHT));
		close_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		img_close.setLayoutParams(close_param);
		img_close.setImageBitmap(bmClose);
		// Closing through this button finishes the activity without notifying CWebViewController's
		// listener, unlike a closeweb link.
		img_close.setOnClickListener(new DelayOnClickListenerWithMask() {
			public void delayOnClick(View view) {
				finish();
			}
		});

		TextView title = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(titleParams);
		title.setText(makeTitle(mWebViewType));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
		title.setPadding(0, 0, 0, 0);
		title.setGravity(Gravity.CENTER);
		title.setTypeface(null, Typeface.BOLD);
		title.setTextColor(Color.WHITE);

		titlebarLayout.addView(title);
		titlebarLayout.addView(img_close);
		titlebarLayout.addView(makeLineView());

		return titlebarLayout;
	}
	
	private String makeTitle(int webViewType) {

		String titleName = "";
		// Notice gives "NEWS", web page gives the intent's title (possibly null), and coupon gives
		// "COUPON". Any other type yields an empty string.
		switch (webViewType) {
		case WebViewType.WEBVIEW_TYPE_NOTICE:
			titleName = "NEWS";
			break;
        case WebViewType.WEBVIEW_TYPE_WEB_PAGE:
            titleName = mTitle;
            break;
		case WebViewType.WEBVIEW_TYPE_COUPON:
			titleName = "COUPON";
		}

		return titleName;
	}
	
	private View makeLineView() {
		// A full-width line one dp high, pinned to the bar's bottom edge.
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getInstance().PixelFromDP(getApplicationContext(), 1));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		View view = new View(getApplicationContext());
		view.setLayoutParams(titleParams);
		view.setBackgroundColor(Color.parseColor("#266e8a"));

		return view;
	}	
	
	private void startWebActivity(String url) {
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
			} else {
				url = "http://" + url;
			}
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// For the agreement type Back does nothing. For other types it first steps back through
		// the WebView's history and closes the screen only when there is no earlier page.
		if(mWebViewType != WebViewType.WEBVIEW_TYPE_AGREEMENT){
			if(mWebView.canGoBack()) mWebView.goBack();
			else super.onBackPressed();			
		}
	}
}
