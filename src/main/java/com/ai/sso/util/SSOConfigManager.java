/*
 * Provides one lazily created configuration object that wraps an SSOPropertyImpl. It reads three
 * key names once at construction and resolves a local directory and SQLite connections from the
 * configuration. The key getters return those cached names, while getConfig and getIntValue query
 * SSOPropertyImpl on every call.
 */
package com.ai.sso.util;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSOConfigManager{
	
	protected final Log log = LogFactory.getLog(this.getClass().getName());

	private String session_id_key = "session_id";

	private String sign_key = "sign";

	private String sign_key_code_key = "sign_key";

	private SSOPropertyImpl sso_intf = null;

	/**
	 * The JVM initializes g_instance on first access to HolderClass, which gives one instance
	 * without explicit locking.
	 */
	private static class HolderClass {
		private static final SSOConfigManager g_instance = new SSOConfigManager();
	}

	private SSOConfigManager() {
		this.sso_intf = new SSOPropertyImpl(); 
		String tmp = null;
		// Each override is taken only when it is non-null and non-empty; otherwise the field
		// default stays.
		tmp = this.sso_intf.getConfig("SESSION_ID_KEY");
		if (tmp != null && !"".equals(tmp)) {
			this.session_id_key = tmp;
		}
		tmp = this.sso_intf.getConfig("SIGN_KEY");
		if (tmp != null && !"".equals(tmp)) {
			this.sign_key = tmp;
		}
		tmp = this.sso_intf.getConfig("SIGN_KEY_CODE_KEY");
		if (tmp != null && !"".equals(tmp)) {
			this.sign_key_code_key = tmp;
		}
	}

	public String getSessionIdKey() {
		return this.session_id_key;
	}

	public String getSignKey() {
		return this.sign_key;
	}

	public String getSignKeyCodeKey() {
		return this.sign_key_code_key;
	}
	
	public Map<String,String> getConfigMap(){
		return this.sso_intf.getConfigMap();
	}


	public static SSOConfigManager getInstance() {
		return HolderClass.g_instance;
	}

	public String getConfig(String name) {
		return this.sso_intf.getConfig(name);
	}

	/**
	 * Returns null both when the key is absent and when its value is not a decimal integer, such
	 * as "abc".
	 */
	public Integer getIntValue(String name) {
		Integer ret = null;
		String r = this.getConfig(name);
		if (r != null) {
			try {
				ret = Integer.parseInt(r);
			} catch (Exception e) {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Uses LOCALDATABASE_DIR if set, creating it when missing, and returns the parent directory
	 * when it names an existing file. Otherwise it falls back to a db folder under user.home by
	 * the same rules, or returns null.
	 */
	public String getLocalDbDir() {
		String dir = this.getConfig("LOCALDATABASE_DIR");
		if (dir != null && !"".equals(dir)) {
			try {
				if (dir != null) {
					File file = new File(dir);
					if (file.exists()) {
						if (file.isDirectory()) {
							return file.getAbsolutePath();
						}
						return file.getParentFile().getAbsolutePath();
					} else {
						file.mkdirs();
						return file.getAbsolutePath();
					}
				}
			} catch (Exception e) {
				dir = null;
			}
		} 
		if (dir != null && !"".equals(dir))
			return dir;
		String tmp = System.getProperty("user.home");
		if (tmp != null) {
			tmp = tmp + File.separator + "db";
			File file = new File(tmp);
			if (file.exists()) {
				if (file.isDirectory()) {
					return file.getAbsolutePath();
				}
				return file.getParentFile().getAbsolutePath();
			} else {
				file.mkdirs();
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * Builds a jdbc:sqlite URL, prefixing the local directory when one resolves: directory
	 * /home/u/db and name a.db give jdbc:sqlite:/home/u/db/a.db. It returns null after logging
	 * when connecting throws.
	 */
	public Connection getConnection(String db_name){
		String local_db_dir = this.getLocalDbDir();
		try {
			String db = "jdbc:sqlite:"+ db_name;
			if(local_db_dir != null && !"".equals(local_db_dir))
				db = "jdbc:sqlite:"+ local_db_dir + File.separator + db_name;
			return DriverManager.getConnection(db);
		} catch (Exception e) {
			log.error(e.getMessage() + " " + local_db_dir + " " + db_name,e);
		}
		return null;
	}

}
