package com.rentedex.analytics.common;

import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Bytes;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

public class AnalyticsUtils {
    /**
     * Reaches out to the web-service to retrieve the RSA public key for encrypting
     * Analytics data.
     *
     * @param environment Base URL of the key server
     * @return A PublicKey to encrypt the analytics data, or null if it cannot be built
     */
    public static PublicKey fetchPublicKey(String environment) {
        String encodedKey = downloadPublicKey(environment);
        byte[] encoded = BaseEncoding.base64().decode(encodedKey);
        PublicKey publicKey = null;

        try {
            publicKey = KeyFactory.getInstance("RSA")
                                  .generatePublic(new X509EncodedKeySpec(encoded));
        } catch(Exception e) {
        }

        return publicKey;
    }

    public static String downloadPublicKey(String environment) {
        try {
            URL keyServerUrl = new URL(environment + "/cloud/publicKey");
            BufferedReader reader;

            reader = new BufferedReader(new InputStreamReader(
                        keyServerUrl.openStream()));

            String currentInput;
            String key = "";

            while((currentInput = reader.readLine()) != null) {
                key += currentInput;
            }

            reader.close();

            return key;
        } catch(MalformedURLException e) {
        } catch(IOException e) {
        }

        return null;
    }

    /**
     * @param environment Base URL of the key server, as given to fetchPublicKey
     */
    public static byte[] encryptAnalyticsFile(AnalyticsFile analyticsData, String environment) {
        String json = new Gson().toJson(analyticsData);
        byte[] compressedJson = ZipUtils.compress(json);
        byte[] key = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);

        // The AES key is sent RSA-encrypted in front of the AES-encrypted data.
        byte[] encryptedKey = RsaEncryptionUtils.encrypt(key,
                AnalyticsUtils.fetchPublicKey(environment),
                "RSA/ECB/PKCS1Padding");
        byte[] result = Bytes.concat(encryptedKey,
                AesCrypto.encrypt(compressedJson, key));

        return result;
    }
}
