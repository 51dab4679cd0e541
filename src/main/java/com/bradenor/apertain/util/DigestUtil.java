/*
 * Hashes the UTF-8 bytes of a text with SHA-512 and passes the 64-byte digest to
 * ApertainUtil.byteToHex. A missing algorithm or charset is not caught here and reaches the caller
 * as a checked exception.
 */
package com.bradenor.apertain.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests used to build the app and device unique IDs.
 */
public class DigestUtil {

	/**
	 * Returns the SHA-512 digest of the UTF-8 bytes of the given text as 128 lower-case hex digits.
	 * @param text Text to digest
	 * @return 128 lower-case hex digits
	 */
	public String sha512Digest(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String toRet = "";
		MessageDigest digest = MessageDigest.getInstance("SHA-512");
		toRet = ApertainUtil.byteToHex(digest.digest(text.getBytes("UTF-8")));
		return toRet;
	}
}
