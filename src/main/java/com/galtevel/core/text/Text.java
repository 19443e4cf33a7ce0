/*
 * Screen texts in an array indexed by fixed numbers, chosen once at class load from the default
 * locale: Korean when the language is "ko", English otherwise. A later locale change or
 * Common.setLanguageName does not change values. Callers such as GaltevelAuth, GaltevelInGameSP
 * and FullBanner use these numbers directly, so each entry must keep its index.
 */
package com.galtevel.core.text;

import java.util.Locale;

/**
 * The SDK's screen texts, by number, in the device language: Korean ("ko") or English.
 */
public class Text {

	public static String[] values = Locale.getDefault().getLanguage().equals("ko") ? table(true) : table(false);

	/** The literal "ko" or "en", so callers may compare with ==. */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage().equals("ko") ? "ko" : "en";
	}

	private static String[] table(boolean ko) {
		// 110 slots cover indexes 0 to 109. Unset slots hold "" rather than null, so an unset
		// index shows empty text instead of failing.
		String[] t = new String[110];
		java.util.Arrays.fill(t, "");
		t[7] = ko ? "확인" : "OK";
		t[8] = ko ? "취소" : "Cancel";
		t[10] = ko ? "게임을 종료하시겠습니까?" : "Do you want to quit the game?";
		t[11] = ko ? "종료" : "Quit";
		t[20] = ko ? "게스트 로그인" : "Guest login";
		t[21] = ko ? "게스트 계정으로 로그인하시겠습니까?" : "Log in with a guest account?";
		t[30] = ko ? "닫기" : "Close";
		t[31] = ko ? "다시 보지 않기" : "Don't show again";
		t[27] = ko ? "서버와 통신하지 못했습니다. 잠시 후 다시 시도해 주세요." : "Could not reach the server. Please try again later.";
		t[48] = ko ? "서비스 이용약관" : "Terms of Service";
		t[61] = ko ? "자세히 보기" : "View details";
		t[63] = ko ? "개인정보 취급방침" : "Privacy Policy";
		t[64] = ko ? "서비스 이용약관에 동의해 주세요." : "Please agree to the Terms of Service.";
		t[65] = ko ? "개인정보 취급방침에 동의해 주세요." : "Please agree to the Privacy Policy.";
		t[66] = ko ? "동의하고 시작하기" : "Agree and start";
		t[67] = ko ? "약관 동의" : "Terms agreement";
		t[68] = ko ? "SMS로 게임 소식을 받으시겠습니까?" : "Receive game news by SMS?";
		t[69] = ko ? "예" : "Yes";
		t[70] = ko ? "아니오" : "No";
		t[107] = ko ? "게임 소식과 혜택 정보를 받으시겠습니까?" : "Receive game news and offers?";
		// English has no text here, so this entry shows empty.
		t[108] = ko ? "이벤트와 혜택 소식을 가장 먼저 받아보세요!" : "";
		// A format pattern; the caller must fill in %s.
		t[109] = ko ? "%s 광고성 정보 수신에 동의하셨습니다." : "On %s you agreed to receive news and offers.";
		return t;
	}
}
