/*
 * Encrypts and decrypts strings with AES-GCM under a password. encrypt draws a random 16-byte
 * salt, derives a key from it with PBKDF2, and encrypts with a random 12-byte IV, returning
 * everything as one uppercase hex string. decrypt reverses that layout, reading the salt from the
 * first 16 bytes and the IV from the next 12, so a string only decrypts with the seed it was
 * encrypted under. Each call derives its key afresh, so both directions pay the full
 * key-derivation cost.
 */
package com.core.utils;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * encrypt and decrypt by AES
 */
@SuppressWarnings("all")
public class SecurityUtil {

    private final static String HEX = "0123456789ABCDEF";
    private final static String KEY_ALGORITHM = "AES";
    private final static String CIPHER_ALGORITHM = "AES/GCM/NoPadding";
    private final static int SALT_LENGTH = 16;
    private final static int IV_LENGTH = 12;


    /**
     * encrypt by aes, result as hex string: random salt, then random iv, then ciphertext with tag
     */
    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        byte[] rawKey = getRawKey(seed, salt);
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        // The layout is 32 hex chars of salt, then 24 of IV, then the ciphertext and its 16-byte
        // tag; for example, 5 bytes of text become 49 bytes, which is 98 hex chars.
        return toHex(salt) + toHex(result);
    }

    /**
     * decrypt a hex string by aes
     */
    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] enc = toByte(encrypted);
        byte[] rawKey = getRawKey(seed, Arrays.copyOf(enc, SALT_LENGTH));
        byte[] result = decrypt(rawKey, Arrays.copyOfRange(enc, SALT_LENGTH, enc.length));
        return new String(result);
    }

    // derives a 128-bit AES key from the seed and salt via PBKDF2
    private static byte[] getRawKey(String seed, byte[] salt) throws Exception {
        // 10000 iterations and a 128-bit length give an AES-128 key, and decrypt must derive it
        // with these same values.
        PBEKeySpec spec = new PBEKeySpec(seed.toCharArray(), salt, 10000, 128);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    /**
     * encrypt byte[], the random iv is put before the result
     */
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        GCMParameterSpec ivParams = new GCMParameterSpec(128, iv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
        byte[] result = cipher.doFinal(clear);
        // copyOf zero-extends the IV to the full output length, then arraycopy fills the slot
        // after the IV with the ciphertext.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + result.length);
        System.arraycopy(result, 0, out, IV_LENGTH, result.length);
        return out;
    }

    /**
     * decrypt byte[] that starts with its iv
     */
    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        GCMParameterSpec ivParams = new GCMParameterSpec(128, encrypted, 0, IV_LENGTH);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
        // GCM checks the tag here, so a wrong seed or altered input throws AEADBadTagException
        // instead of returning text.
        return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
    }

    /**
     * byte array to hex
     */
    private static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    /**
     * hex to byte array
     */
    private static byte[] toByte(String hexString) {
        // Odd-length input drops its last char, and non-hex pairs throw NumberFormatException;
        // "FF" parses to 255, and byteValue turns that into -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    /**
     * append hex
     */
    private static void appendHex(StringBuffer sb, byte b) {
        // The mask undoes sign extension: for -1, b >> 4 is still -1, and & 0x0f gives 15, which
        // maps to 'F'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
