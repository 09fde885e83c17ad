/*
 * Reads SSO settings from the SSOConfigManager singleton and substitutes a default whenever it
 * returns null: 0 for getIntValue without def, and null for getStrValue without def.
 */
package com.ai.sso.util;

public class Resource {
	public static int getIntValue(String propName){
		Integer ret = SSOConfigManager.getInstance().getIntValue(propName);
		if( ret == null ) return 0;
		return ret;
	}
	
	public static int getIntValue(String propName, int def){
		Integer ret = SSOConfigManager.getInstance().getIntValue(propName);
		if( ret == null ) return def;
		return ret;
	}
	
	public static String  getStrValue(String propName){
		return getStrValue(propName, null);
	}
	
	public static String getStrValue(String propName, String def){
		String ret = SSOConfigManager.getInstance().getConfig(propName);
		if( ret == null ) return def;
		return ret;
	}
}
