/*
 * encrypt returns the raw cipher bytes, and bytesToHex turns them into two lowercase hex
 * characters per byte.
 */
package com.driver.valuetech.oasisdriverapp.commonclass;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the login password for the transport server: AES/CBC/PKCS5Padding with the key and
 * IV that the server decrypts with.
 */
public class ApiCrypter {

    /**
     * Both strings are 16 bytes in UTF-8, giving an AES-128 key and a block-sized IV.
     */
    private static final String KEY = "bus2school#key16";
    private static final String IV = "bus2school#iv016";

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        // PKCS5 always adds 1–16 bytes, so a 10-byte password yields 16 bytes and a 16-byte one
        // yields 32.
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // & 0xff maps negative bytes to 0–255, so -1 prints "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
