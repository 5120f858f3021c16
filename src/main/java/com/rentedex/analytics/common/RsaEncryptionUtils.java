/*
 * Wraps the JCE Cipher for one-shot RSA encryption with a public key and decryption with a private
 * key; the caller picks the transformation string. encrypt rethrows any failure undeclared through
 * sneakyThrow, while decrypt declares its checked exceptions. main is a self-check that generates
 * a key pair and round-trips a fixed string.
 */
package com.rentedex.analytics.common;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptionUtils {
    /**
     * The whole input goes through one doFinal, so it must fit in a single RSA block. With PKCS1
     * padding, that limit is the key size in bytes minus 11, e.g. 53 bytes for a 512-bit key,
     * which covers the 16-byte AES key from encryptAnalyticsFile.
     */
    public static byte[] encrypt(byte[] data, PublicKey key, String algorithm) {
        try {
            final Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            return cipher.doFinal(data);
        } catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static byte[] decrypt(byte[] data, PrivateKey key, String algorithm)
        throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        final Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, key);

        return cipher.doFinal(data);
    }

    public static void main(String[] args)
        throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // create a key pair
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        keyGen.initialize(512);

        KeyPair pair = keyGen.generateKeyPair();
        PublicKey pub = pair.getPublic();
        PrivateKey priv = pair.getPrivate();

        boolean pass = true;
        // This string is 49 ASCII bytes, within the 53-byte limit that a 512-bit key with PKCS1
        // padding allows.
        byte[] plaintextBytes = "J2EE Security for Servlets, EJBs and Web Services".getBytes();
        byte[] encryptedBytes = RsaEncryptionUtils.encrypt(plaintextBytes,
                pub, "RSA/ECB/PKCS1Padding");
        byte[] decryptedBytes = RsaEncryptionUtils.decrypt(encryptedBytes,
                priv, "RSA/ECB/PKCS1Padding");
        // pass starts true and is ANDed with a byte-for-byte comparison, so it reports failure
        // unless decryption restores the exact bytes.
        pass &= Arrays.equals(plaintextBytes, decryptedBytes);
        System.out.println("Test " + (pass ? "SUCCEEDED!" : "FAILED!"));
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
