package com.tv.onweb.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The market server's body cipher: AES-128/CBC keyed by the SHA-256 of the shared key, a random IV
 * before the cipher text, all written as hex text.
 */
public class novaToken {

    public static String NovaStreamEnCrypt(byte[] data, byte[] key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : iv)
                hex.append(String.format("%02x", b));
            for (byte b : sealed)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the whole hex text of the stream and gives the plain bytes as a stream.
     */
    public static InputStream NovaStreamDeCrypt(InputStream in, byte[] key) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            text.write(buffer, 0, count);
        in.close();
        String hex = new String(text.toByteArray(), StandardCharsets.US_ASCII).trim();
        if (hex.length() < 32 || hex.length() % 2 != 0)
            throw new IOException("not an encrypted body");
        byte[] bytes = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            byte[] iv = Arrays.copyOf(bytes, 16);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(bytes, 16, bytes.length - 16);
            return new ByteArrayInputStream(plain);
        } catch (NumberFormatException | GeneralSecurityException e) {
            throw new IOException("cannot decrypt the body", e);
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
