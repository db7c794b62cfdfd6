/*
 * MD5 hands the text to EncryptUtils for a hex digest. EncodeAES encrypts a whole buffer in one
 * doFinal, with a new Cipher on each call.
 */
package com.tencent.QQVideo.faceverify;

import com.tencent.QQVideo.utils.EncryptUtils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The face-login protocol's encodings: the request signature digest and the AES encryption of the
 * request body (AES/ECB/PKCS5Padding with the protocol's key, which the service shares).
 */
public class EncodeByte {
	static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";
	static final byte[] AES_KEY = "tvqq-face-login!".getBytes();

	public static String MD5(String str) {
		return EncryptUtils.EncoderByMD5(str);
	}

	public static byte[] EncodeAES(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Security failures become an unchecked IllegalStateException, so callers need not
			// declare them.
			throw new IllegalStateException(e);
		}
	}
}
