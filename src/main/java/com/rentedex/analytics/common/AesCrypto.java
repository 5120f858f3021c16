/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding, through the JCE
 * provider registered as "BC"; that provider must be registered before either call, or getInstance
 * fails. encrypt turns every failure into an undeclared rethrow via sneakyThrow, while decrypt
 * declares its checked exceptions. Both methods build the IV from the cipher's block size, so
 * output from encrypt round-trips through decrypt with the same key.
 */
package com.rentedex.analytics.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
	/**
	 * The key length selects the AES variant: the 16 random bytes made in encryptAnalyticsFile
	 * give AES-128. The output is padded up to a multiple of 16 bytes, so 20 input bytes become
	 * 32.
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		try {
			Cipher aesCipher;
			// The IV is all zeros, one cipher block long.
			aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
			aesCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
					new IvParameterSpec(new byte[aesCipher.getBlockSize()]));

			return aesCipher.doFinal(data);
		}
		catch (Throwable e) {
			// The return type only lets the caller write throw here; sneakyThrow always throws, so
			// nothing is ever returned.
			throw sneakyThrow(e);
		}
	}

	public static byte[] decrypt(byte[] encryptedData, byte[] key)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, NoSuchPaddingException {
		Cipher cipher;
		cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

		byte[] iv = new byte[cipher.getBlockSize()];

		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));

		ByteArrayInputStream bStream = new ByteArrayInputStream(encryptedData);

		// Set up the input stream that decrypts the data.
		CipherInputStream cStream = new CipherInputStream(bStream, cipher);

		int cur;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] myBuffer = new byte[1];

		// Decrypt the data one byte at a time into the output stream.
		while (true) {
			// Each read yields at most one byte, and -1 means the stream is exhausted, including
			// the final padded block.
			cur = cStream.read(myBuffer);
			if (cur == -1) {
				break;
			}
			byteStream.write(myBuffer, 0, cur);
		}

		byte[] myOutput = byteStream.toByteArray();
		cStream.close();
		return myOutput;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
