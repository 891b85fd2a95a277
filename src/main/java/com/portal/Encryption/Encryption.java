package com.portal.Encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts passwords before they are stored or compared: AES keyed from the key text, Base64 text out.
 * The same text and key always give the same result, so a typed password is checked by encrypting it again.
 */
public class Encryption {

	/**
	 * Derives an AES key from the key text and encrypts the text with it; the result is Base64, so
	 * it can be stored and compared as a string.
	 */
	public static String encrypt(String text, String key) throws Exception {
		// The SHA-256 digest is cut to its first 16 bytes, so any key text, whatever its length,
		// gives an AES-128 key.
		byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		// ECB mode uses no IV, which is what makes equal inputs encrypt equally. Padding rounds up
		// to whole 16-byte blocks: the 7 bytes of "secret1" become 16 bytes, which is 24 Base64
		// characters.
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
