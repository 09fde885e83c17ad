/*
 * Implements EncryptIntf by delegating to AesUtils' Base64 default methods with a fixed key.
 */
package com.ai.sso.util;

public class AesEncryptImpl implements EncryptIntf {
    public static final String aes_key = "changeme-aes-key";

    @Override
    public String encryptDefault(String src) {
        try {
            return AesUtils.encryptBase64Default(src, aes_key);
        } catch (Exception e) {
            // Null stands for any failure, so callers must check for it.
            return null;
        }
    }

    @Override
    public String decryptDefault(String src) {
        try {
            return AesUtils.decryptBase64Default(src, aes_key);
        } catch (Exception e) {
            return null;
        }
    }

}
