/*
 * Mutable statics shared across modules: game, market and platform ids, the signed-in user key and
 * id, and the chosen world, server and character. GaltevelAuth writes USER_KEY, and callers build
 * each request URL from a BaseURL root.
 */
package com.galtevel.core.common;

/**
 * Values shared by every module. The BaseURL roots point at the publisher's hosts; the system
 * property "galtevel.server" (a root URL) points all of them at one other server.
 */
public class CoreConstants {

	public static String NATION_CODE = "";
	/**
	 * Stays 0 until set; the guest login body and the promotion list query both send it.
	 */
	public static int GAME_ID = 0;
	public static int MARKET_ID = 1;
	public static int PLATFORM_ID = 0;
	public static String USER_KEY = "";
	public static String USER_ID = "";
	public static int WorldCode = 0;
	public static int ServerCode = 0;
	public static String CharKey = "";

	public static class BaseURL {
		/**
		 * Read once, when BaseURL is first loaded; setting the property later leaves the computed
		 * roots unchanged.
		 */
		private static final String SERVER = System.getProperty("galtevel.server");

		public static String AUTH_URL = root("http://auth.galtevel.example");
		public static String AGREE_URL = root("http://agree.galtevel.example");
		public static String NOTICE_URL = root("http://notice.galtevel.example");
		public static String COUPON_URL = root("http://coupon.galtevel.example");
		public static String IAP_LOG_URL = root("http://iaplog.galtevel.example");
		public static String PUSH_URL = root("http://push.galtevel.example");
		public static String PROMOTION_URL = root("http://promotion.galtevel.example");

		private static String root(String host) {
			// A missing or empty property keeps every default host. Any other value replaces all
			// seven roots with that one value, so "/auth/guest", "/terms/" and "/promotion/list"
			// all go to the same server.
			return SERVER == null || SERVER.isEmpty() ? host : SERVER;
		}
	}
}
