/*
 * encryptWebAESToString encodes the text as UTF-8 and encrypts it with the UTF-8 bytes of WEB_KEY
 * as both the AES key and the CBC IV. It returns Base64 text without line breaks.
 */
package com.galtevel.core.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with the key shared with the web servers; the result is Base64 text.
 */
public class Crypto {

	public static final String WEB_KEY = "galtevelwebkey16";

	public String encryptWebAESToString(String plain) {
		try {
			byte[] key = WEB_KEY.getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// WEB_KEY is 16 ASCII characters, so the key is 16 bytes (AES-128) and the IV has the
			// 16 bytes CBC needs.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
			byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
