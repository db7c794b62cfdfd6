/*
 * Digests a string with the platform MessageDigest and formats it as hex, turning the checked
 * exceptions into IllegalStateException.
 */
package com.tencent.QQVideo.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digests for the login pin and the face-login request. */
public class EncryptUtils {
	/** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
	public static String EncoderByMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
