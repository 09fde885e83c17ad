/*
 * Round-trips text through AES with the default key and through DES with an explicit key. It
 * checks that the main methods of the Test helper and of DesUtil, captured with MainOutput.of,
 * print output consistent with these ciphers.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.sso.MainOutput;

import org.junit.Test;

public class CipherTest {

	@Test
	public void aesRoundTripAndTestMain() throws Exception {
		AesEncryptImpl impl = new AesEncryptImpl();
		// The text includes non-ASCII characters and a space, so character encoding is covered by
		// the round trip.
		String secret = impl.encryptDefault("用户 admin");
		assertNotEquals("用户 admin", secret);
		assertEquals("用户 admin", impl.decryptDefault(secret));
		// Input that is not cipher text yields null rather than an exception.
		assertNull(impl.decryptDefault("not-a-cipher-text"));

		String[] lines = MainOutput.of(com.ai.sso.util.Test.class).split("\\r?\\n");
		// The first printed line is a cipher text whose plain text is the second line, 123456.
		assertEquals("123456", lines[1]);
		assertEquals("123456", impl.decryptDefault(lines[0]));
	}

	@Test
	public void desRoundTripAndMain() throws Exception {
		String secret = DesUtil.encodeDES("demo_user_test", "changeme");
		assertEquals("demo_user_test", DesUtil.decodeDES(secret, "changeme"));
		// A wrong key does not throw. It returns something other than the plain text.
		assertNotEquals("demo_user_test", DesUtil.decodeDES(secret, "otherkey"));

		// main prints a label followed by the same cipher text made here, so DES gives the same
		// output for the same text and key.
		assertTrue(MainOutput.of(DesUtil.class).startsWith("加密结果:" + secret));
	}
}
