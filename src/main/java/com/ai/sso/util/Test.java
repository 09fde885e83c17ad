package com.ai.sso.util;

/**
 * Manual round trip: encrypting then decrypting should print the input back on the second line.
 */
public class Test {

	public static void main(String[] args) {
		AesEncryptImpl impl = new AesEncryptImpl();
		String res = impl.encryptDefault("123456");
		String res1 = impl.decryptDefault(res);
		System.out.println(res);
		System.out.println(res1);
	}

}
