/*
 * Encrypts text with AES/CBC/PKCS5Padding under one fixed key and IV, and writes the bytes as
 * lowercase hex, the form RewardsServer.points decodes.
 */
package com.Jalvivik.Cash.activity;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES/CBC with the app's key and IV, shared with the rewards server.
public class MCrypt {
    private final SecretKeySpec keyspec;
    private final IvParameterSpec ivspec;

    public MCrypt() throws UnsupportedEncodingException {
        this.keyspec = new SecretKeySpec("7de2d6ba4e1eaef1".getBytes("UTF-8"), "AES");
        this.ivspec = new IvParameterSpec("a40c93e5f2b67d18".getBytes("UTF-8"));
    }

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, this.keyspec, this.ivspec);
        // PKCS5 padding fills up to the next 16-byte block, so 20 bytes of text give 32 bytes, or
        // 64 hex digits.
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // %02x prints a byte as two unsigned digits: 10 gives 0a and -1 gives ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
