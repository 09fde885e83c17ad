package com.ai.sso.util;

/**
 * 系统加密解密接口规范
 */
public interface EncryptIntf {
	/**
	 * 系统默认加密
	 * @param data
	 * @return
	 */
	public String encryptDefault(String data);
	/**
	 * 系统默认解密
	 * @param data
	 * @return
	 */
	public String decryptDefault(String data);
}
