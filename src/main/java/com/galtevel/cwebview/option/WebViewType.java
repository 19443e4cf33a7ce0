package com.galtevel.cwebview.option;

import com.galtevel.core.common.CoreConstants;

/**
 * CWebViewController compares the type values to choose the POST body. Only coupon and agreement
 * get a special body.
 */
public class WebViewType {
	
	// Bundle의 key. post data 관련된 키값 
	public static final String BUNDLE_EXTRA_NAME_POST_DATA = "postData";
	// Bundle의 key. URL 관련된 키값 
	public static final String BUNDLE_EXTRA_NAME_URL = "webViewUrl";
	// Bundle의 key. Activity type 관련된 키값 
	public static final String BUNDLE_EXTRA_NAME_WEBVIEW_TYPE = "webViewType";
	// Bundle의 key. 게임 ID 관련된 키값 
	public static final String BUNDLE_EXTRA_NAME_GAME_ID = "gameId";
	// Bundle의 key. 타이틀 관련된 키값.
	public static final String BUNDLE_EXTRA_NAME_TITLE = "title";
	
	// 약관 동의의 ActivityType
	public static final int WEBVIEW_TYPE_AGREEMENT = 0;
	// 공지사항 ActivityType
	public static final int WEBVIEW_TYPE_NOTICE = 1;
	// 웹 페이지 ActivityType
	public static final int WEBVIEW_TYPE_WEB_PAGE = 2;
	// 쿠폰 ActivityType
	public static final int WEBVIEW_TYPE_COUPON = 3;
	
	/**
	 * The controller uses its own "/GameAgree/v" suffix, not this one.
	 */
	public static final String APPEND_URL = "/GameAgree/";
		
	/**
	 * Notice and event pages are this base plus a board path, for example NEWS_URL +
	 * "/Board/List?boardId=1".
	 */
	public static final String NEWS_URL = CoreConstants.BaseURL.NOTICE_URL;
	
	
	// 공지사항 URL
	public static final String NEWS_NOTICE_URL = "/Board/List?boardId=1";
	
	// 이벤트 URL
	public static final String NEWS_EVENT_URL = "/Board/List?boardId=2";
	
	// 약관 동의 URL
	public static final String AGREEMENT_URL = "http://agree.mobile.example/";
}
