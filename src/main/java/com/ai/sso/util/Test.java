/*
 * Encrypts a sample string with AesEncryptImpl's default methods, decrypts it, and prints both
 * results.
 */
package com.ai.sso.util;

public class Test {

	public static void main(String[] args) {
		AesEncryptImpl impl = new AesEncryptImpl();
		String encrypted = impl.encryptDefault("123456");
		String decrypted = impl.decryptDefault(encrypted);
		System.out.println(encrypted);
		System.out.println(decrypted);
	}

}
