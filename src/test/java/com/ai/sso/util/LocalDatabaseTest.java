/*
 * Checks where SSOConfigManager keeps local database files. LOCALDATABASE_DIR is used when it is
 * set, getLocalDbDir creates that directory and returns its absolute path, and getConnection opens
 * a database file there. Without the setting, the directory falls back to db under user.home.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class LocalDatabaseTest {

	@Test
	public void sqliteDatabaseInTheLocalDbDir() throws Exception {
		File base = Files.createTempDirectory("localdb").toFile();
		SSOConfigManager manager = SSOConfigManager.getInstance();
		// A nested path inside the temp directory, so more than one level must be created.
		File dir = new File(base, "sso/db");
		manager.getConfigMap().put("LOCALDATABASE_DIR", dir.getPath());
		assertEquals(dir.getAbsolutePath(), manager.getLocalDbDir());
		assertTrue(dir.isDirectory());

		// The statements only succeed if getConnection opens a working database.
		try (Connection conn = manager.getConnection("local.db"); Statement st = conn.createStatement()) {
			st.executeUpdate("create table t (v text)");
			st.executeUpdate("insert into t values ('x')");
			ResultSet rs = st.executeQuery("select v from t");
			rs.next();
			assertEquals("x", rs.getString(1));
		}
		// The named database file now exists in the configured directory.
		assertTrue(new File(dir, "local.db").isFile());
		assertEquals(dir.getAbsolutePath(), manager.getLocalDbDir());

		manager.getConfigMap().remove("LOCALDATABASE_DIR");
		String home = System.getProperty("user.home");
		// user.home is swapped only for this check and restored in finally, so other tests see the
		// real home.
		System.setProperty("user.home", base.getPath());
		try {
			assertEquals(new File(base, "db").getAbsolutePath(), manager.getLocalDbDir());
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
