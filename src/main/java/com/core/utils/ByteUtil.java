package com.core.utils;

/**
 * The type Byte util. Hex text here is upper case with no separators, e.g. "AABB8205".
 */
public class ByteUtil {

    private final static char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Bytes to upper case hex text, two characters a byte. Null gives "".
     *
     * @param bytes the bytes
     * @return the hex string
     */
    public static String convertBytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * The low byte of the value as two upper case hex characters, e.g. 1 gives "01".
     *
     * @param value the value
     * @return the hex string
     */
    public static String convertInt2HexString(int value) {
        return String.format("%02X", value & 0xFF);
    }

    /**
     * Hex text (either case) to bytes, e.g. "AABB01" gives {0xAA, 0xBB, 0x01}. Null or empty text
     * gives null; odd length or a non-hex character throws.
     *
     * @param hexString the hex string
     * @return the bytes
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length hex string: " + hexString);
        }
        int len = hexString.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int hi = Character.digit(hexString.charAt(2 * i), 16);
            int lo = Character.digit(hexString.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new NumberFormatException("not a hex string: " + hexString);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
