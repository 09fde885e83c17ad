/*
 * Encrypts and decrypts UTF-8 text with AES/ECB/PKCS5Padding, carrying ciphertext as standard
 * Base64; each call builds a new Cipher from the key's UTF-8 bytes.
 */
package com.ai.sso.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密，密文为Base64文本
 */
public class AesUtils {

	public static String encryptBase64Default(String src, String key) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(src.getBytes("UTF-8")));
	}

	public static String decryptBase64Default(String src, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(src)), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 byte length must be 16, 24 or 32, or init throws.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher;
	}
}
