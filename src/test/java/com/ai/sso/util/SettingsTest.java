/*
 * Checks how settings are loaded. SSOPropertyImpl reads the sso, cluster and application files
 * from ./config in that order, later files winning and values trimmed, with built-in defaults for
 * keys none of them sets. PropertyReaderUtil decrypts password_encry into password unless a plain
 * password is given. When cfg.properties names a config centre, values from that server replace
 * file values. After each test the files and the directory are deleted, so each test starts with
 * none.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ai.configcentre.ConfigCentreServer;
import com.ai.sso.MainOutput;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/** Settings files in ./config/ (the tests' working directory is target/). */
public class SettingsTest {
	private static final File CONFIG = new File("config");

	private static void write(String name, String text) throws Exception {
		CONFIG.mkdirs();
		Files.write(new File(CONFIG, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void removeConfig() {
		for (String name : new String[] { "sso.properties", "cluster.properties", "application.properties", "cfg.properties" }) {
			new File(CONFIG, name).delete();
		}
		CONFIG.delete();
	}

	@Test
	public void filesMergeInOrderOverTheClasspathAndDefaultsFillTheRest() throws Exception {
		// With no ./config files, redis.single comes from the classpath settings.
		assertEquals("127.0.0.1:6379", new SSOPropertyImpl().getConfig("redis.single"));

		write("sso.properties", "merge.key=sso\ntrim.key=  spaced  \nSESSION_TIMEOUT=60\n");
		write("cluster.properties", "merge.key=cluster\nonly.cluster=c\n");
		write("application.properties", "merge.key=application\n");
		SSOPropertyImpl settings = new SSOPropertyImpl();
		// The application file wins over the cluster file, which wins over the sso file.
		assertEquals("application", settings.getConfig("merge.key"));
		assertEquals("c", settings.getConfig("only.cluster"));
		assertEquals("spaced", settings.getConfig("trim.key"));
		assertEquals("60", settings.getConfig("SESSION_TIMEOUT"));
		// Defaults fill keys that none of the files sets.
		assertEquals("com.ai.sso.util.SessionRedisCache", settings.getConfig("COOKIE_CACHE_CLASS"));
		assertEquals("TENANT_CODE", settings.getConfig("SIGN_KEY_CODE"));
		// The default of LOGIN_CACHE_ROUTE is the name SYSTEM_DOMAIN, which itself has no value.
		assertEquals("SYSTEM_DOMAIN", settings.getConfig("LOGIN_CACHE_ROUTE"));
		assertNull(settings.getConfig("SYSTEM_DOMAIN"));
		// Once ./config holds files, the classpath value of redis.single is no longer returned.
		assertNull(settings.getConfig("redis.single"));
		assertNull(settings.getConfig("no.such.key"));
	}

	@Test
	public void configCentreRowsAndEncryptedPasswords() throws Exception {
		String secret = new AesEncryptImpl().encryptDefault("file-secret");
		write("sso.properties", "SESSION_TIMEOUT=3600\npassword_encry=" + secret + "\n");
		// password_encry is decrypted and returned as password.
		assertEquals("file-secret", PropertyReaderUtil.readProperties("sso.properties").getProperty("password"));
		write("application.properties", "password=plain\npassword_encry=" + secret + "\n");
		// A plain password in the same file wins over the encrypted one.
		assertEquals("plain", PropertyReaderUtil.readProperties("application.properties").getProperty("password"));

		// Port 0 lets the system pick a free port, which is then read back for cfg.properties.
		HttpServer server = ConfigCentreServer.start(0);
		try {
			write("sso.properties", "SESSION_TIMEOUT=3600\n");
			write("cfg.properties", "config_server=http://127.0.0.1:" + server.getAddress().getPort() + "/\nserver_domain=demo\nserver_module=sso\n");
			Properties settings = PropertyReaderUtil.readProperties("sso.properties");
			// The centre's 1800 replaces the file's 3600, and the centre also supplies the
			// password.
			assertEquals("1800", settings.getProperty("SESSION_TIMEOUT"));
			assertEquals("centre-secret", settings.getProperty("password"));
			// app.name is returned only when application.properties is read, so the centre's
			// values differ by file name.
			assertFalse(settings.containsKey("app.name"));
			assertEquals("demo", PropertyReaderUtil.readProperties("application.properties").getProperty("app.name"));
		} finally {
			server.stop(0);
		}
		// Once the server is stopped, the file value 3600 is read again.
		assertEquals("3600", PropertyReaderUtil.readProperties("sso.properties").getProperty("SESSION_TIMEOUT"));
	}

	@Test
	public void ppppPropertiesFromTheClasspath() throws Exception {
		// A present key returns its value and a missing one returns the given fallback. With no
		// fallback, getStrValue gives null and getIntValue gives 0.
		assertEquals("TEST", PropertiesCfg.getStrValue("TEST"));
		assertEquals("fallback", PropertiesCfg.getStrValue("MISSING", "fallback"));
		assertNull(PropertiesCfg.getStrValue("MISSING"));
		assertEquals(0, PropertiesCfg.getIntValue("MISSING"));
		// PropertiesCfg's main prints the value of TEST.
		assertEquals("TEST", MainOutput.of(PropertiesCfg.class).trim());
	}
}
