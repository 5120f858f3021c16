package com.talviria.reader.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts a string with AES under a key derived from a seed string. The cipher text
 * is written as hex, so it can go into a URL parameter or a text file; decrypt with the same seed
 * gives back the clear text.
 */
public class SimpleCrypto {

	/**
	 * ECB under a fixed key: the same seed and clear text always give the same hex.
	 */
	public static String encrypt(String seed, String clearText) throws Exception {
		byte[] result = encrypt(getRawKey(seed), clearText.getBytes("UTF-8"));
		return toHex(result);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] result = decrypt(getRawKey(seed), toByte(encrypted));
		return new String(result, "UTF-8");
	}

	// A 128-bit AES key taken from the SHA-256 digest of the seed.
	private static byte[] getRawKey(String seed) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest(seed.getBytes("UTF-8"));
		byte[] raw = new byte[16];
		// Keeps the first 16 of the 32 digest bytes, so the cipher is AES-128.
		System.arraycopy(hash, 0, raw, 0, raw.length);
		return raw;
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
		return cipher.doFinal(clear);
	}

	private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
		// doFinal throws IllegalBlockSizeException when the length is not a multiple of 16 bytes.
		return cipher.doFinal(encrypted);
	}

	private static byte[] toByte(String hexString) {
		// With an odd-length string the last character is dropped. A non-hex pair makes parseInt
		// throw NumberFormatException.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(2 * buf.length);
		for (byte b : buf) {
			// The mask stops sign extension, so byte -1 is written as "ff" and every byte takes
			// exactly two digits.
			result.append(String.format("%02x", b & 0xff));
		}
		return result.toString();
	}
}
