/*
 * Redirects System.out to a UTF-8 buffer while invoking the class's static main with no arguments,
 * restores the old stream even when main throws, and returns the captured text.
 */
package com.ai.sso;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs a class's main and answers what it printed. */
public class MainOutput {

	public static String of(Class<?> cls) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			cls.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}
}
