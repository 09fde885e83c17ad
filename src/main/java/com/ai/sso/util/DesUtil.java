/*
 * Encrypts text to Base64 DES ciphertext and decrypts it back, both keyed by a string whose UTF-8
 * bytes form the DES key; errors are logged and give null.
 */
package com.ai.sso.util;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Des加密方法工具类
 */
public class DesUtil {	
	
	private static final Log log = LogFactory.getLog(DesUtil.class);
	
	public static String encodeDES(String datasource, String ckplayerkey) {
		try {
			// DES算法要求有一个可信任的随机数源
			SecureRandom random = new SecureRandom();
			//DES 采用DESKeySpec
			DESKeySpec desKey = new DESKeySpec(ckplayerkey.getBytes("UTF-8") );
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// DESKeySpec reads only the first 8 key bytes, so keys differing only after byte 8 act
			// alike, and a key under 8 bytes throws, which the catch turns into null.
			SecretKey securekey = keyFactory.generateSecret(desKey);
			//PKCS5Padding
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// 初始化为加密模式
			cipher.init(Cipher.ENCRYPT_MODE, securekey, random); 
			
			Base64.Encoder be = Base64.getEncoder();
			return be.encodeToString(cipher.doFinal(datasource.getBytes("UTF-8")));
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return null;
	}
	
	public static String decodeDES(String src, String ckplayerkey) throws Exception {
		try {
			SecureRandom random = new SecureRandom();
			DESKeySpec desKey = new DESKeySpec(ckplayerkey.getBytes("UTF-8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// Plain "DES" takes the provider's default mode and padding, which must match the
			// ECB/PKCS5Padding named in encodeDES for a round trip to work.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, securekey, random);
			// The MIME decoder skips line breaks and other non-Base64 characters, so wrapped input
			// still decodes.
			Base64.Decoder de = Base64.getMimeDecoder();
			return new String(cipher.doFinal(de.decode(src)), "UTF-8");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return null;
	}

	public static void main(String args[]) throws Exception {
		String plainText = "demo_user_test";
		String key = "changeme";
		String expected = "rZe2jEeaN6wGIrHbP0hzng==";
		String enText =  encodeDES(plainText, key);
		// ECB output depends only on key and text, not on the SecureRandom, so a fixed expected
		// string can be compared.
		if(enText.equals(expected)){
			System.out.println("加密结果:"+enText);
		System.out.println("比较结果:一样");
		System.out.println("解密结果:"+decodeDES(enText,key));
		System.out.println("原文比较:"+decodeDES(enText,key).equals(plainText));
		}else{
			System.out.println("加密结果:"+enText);
			System.out.println("比较结果:不一样");
		}
		
	} 
	
}
