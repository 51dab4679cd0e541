/*
 * Encrypts and decrypts text with Blowfish under a string key. The text and the key are both
 * encoded as UTF-8, and any failure is logged and returned as null rather than thrown. PKCS5
 * padding rounds the data up to whole 8-byte blocks. For example, 5 bytes of text become 8 bytes
 * of cipher text, which encode to 12 Base64 characters.
 */
package com.bradenor.apertain.util;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB, PKCS5 padding) of the data sent to and received from the server. The key is the
 * UTF-8 bytes of the key string; the cipher text is standard Base64 without line breaks, so it
 * fits in a form field.
 */
public class BlowfishEncryption {

	private static final String TAG = "BlowfishEncryption";
	private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";

	/**
	 * Encrypts the text with the key.
	 * @param plainText Text to encrypt
	 * @param key Secret key
	 * @return Base64 cipher text, or null on failure
	 */
	public String encrypt(String plainText, String key) {
		String toRet = null;
		try {
			// A new Cipher is built on every call, so no cipher state is shared between calls or
			// threads.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"));
			toRet = Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "Exception while encrypting :: " + e.getMessage(), e);
		}
		return toRet;
	}

	/**
	 * Decrypts Base64 cipher text made by encrypt with the same key.
	 * @param cipherText Base64 cipher text
	 * @param key Secret key
	 * @return Plain text, or null on failure
	 */
	public String decrypt(String cipherText, String key) {
		String toRet = null;
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"));
			// Decoding with DEFAULT also accepts Base64 that contains line breaks. A wrong key or
			// altered data usually fails during unpadding, and the method then returns null.
			toRet = new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "Exception while decrypting :: " + e.getMessage(), e);
		}
		return toRet;
	}
}
