package stubs.host;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One frame of the host protocol, as BLEService and MQTTService read them:
 * <ul>
 * <li>AABB (binary): 0xAA 0xBB, two type bytes (the CmdHeader pair), a length byte L, then L-1
 * payload bytes and a check byte. The whole frame is L+5 bytes; a device's MAC, when the
 * command names one, starts the payload (byte 5).</li>
 * <li>ABCD (JSON text): 0xAB 0xCD, a two-byte big-endian length L, L bytes of JSON, a check
 * byte. The whole frame is L+5 bytes ({"code":1} is ABCD000A7B22636F6465223A317D..).</li>
 * </ul>
 * The check byte is the sum of all bytes before it, low 8 bits (see {@link #check}).
 */
public class Frame {

    /** "ABCD" for a JSON frame, else the two type bytes in hex, e.g. "3201" or "5C01". */
    public final String type;
    /** AABB: the bytes between the length byte and the check byte. ABCD: the JSON bytes. */
    public final byte[] payload;
    /** Whether the check byte matched {@link #check}. */
    public final boolean checkOk;
    /** The whole frame as received. */
    public final byte[] raw;

    private Frame(String type, byte[] payload, boolean checkOk, byte[] raw) {
        this.type = type;
        this.payload = payload;
        this.checkOk = checkOk;
        this.raw = raw;
    }

    public boolean isAbcd() {
        return "ABCD".equals(type);
    }

    /** The payload as UTF-8 text: the JSON of an ABCD frame. */
    public String text() {
        return new String(payload, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return isAbcd() ? "ABCD " + text() : type + " " + hex(payload);
    }

    /** Frames a binary payload behind the two type bytes. */
    public static byte[] aabb(byte type0, byte type1, byte[] payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0xBB;
        frame[2] = type0;
        frame[3] = type1;
        frame[4] = (byte) (payload.length + 1);
        System.arraycopy(payload, 0, frame, 5, payload.length);
        frame[frame.length - 1] = check(frame, frame.length - 1);
        return frame;
    }

    /** Frames a JSON text. */
    public static byte[] abcd(byte[] json) {
        byte[] frame = new byte[json.length + 5];
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) 0xCD;
        frame[2] = (byte) (json.length >> 8);
        frame[3] = (byte) json.length;
        System.arraycopy(json, 0, frame, 4, json.length);
        frame[frame.length - 1] = check(frame, frame.length - 1);
        return frame;
    }

    public static byte[] abcd(String json) {
        return abcd(json.getBytes(StandardCharsets.UTF_8));
    }

    /** Sum of the first len bytes, low 8 bits. */
    public static byte check(byte[] bytes, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) sum;
    }

    /** Length of the whole frame from its first bytes, or -1 when they start no frame. */
    static int frameLength(byte[] head) {
        if (head.length >= 4 && (byte) 0xAB == head[0] && (byte) 0xCD == head[1]) {
            return ((head[2] & 0xFF) << 8 | (head[3] & 0xFF)) + 5;
        }
        if (head.length >= 5 && (byte) 0xAA == head[0] && (byte) 0xBB == head[1]) {
            return (head[4] & 0xFF) + 5;
        }
        return -1;
    }

    /** Decodes one whole frame; null when the bytes are not one. */
    public static Frame decode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int len = frameLength(bytes);
        if (len != bytes.length || len < 6) {
            return null;
        }
        boolean checkOk = check(bytes, len - 1) == bytes[len - 1];
        if ((byte) 0xAB == bytes[0]) {
            return new Frame("ABCD", Arrays.copyOfRange(bytes, 4, len - 1), checkOk, bytes);
        }
        String type = hex(new byte[]{bytes[2], bytes[3]});
        return new Frame(type, Arrays.copyOfRange(bytes, 5, len - 1), checkOk, bytes);
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Joins the pieces of a frame written in parts (BLEService writes at most 20 bytes at a
     * time): a piece that starts a frame starts over, the others are added until the length is
     * reached.
     */
    static class Assembler {
        private byte[] buffer = new byte[0];
        private int expected = -1;

        /** Adds one piece; returns the whole frame when it is complete, else null. */
        byte[] add(byte[] piece) {
            int len = frameLength(piece);
            if (len > 0) {
                buffer = piece.clone();
                expected = len;
            } else if (expected > 0 && buffer.length < expected) {
                byte[] joined = Arrays.copyOf(buffer, buffer.length + piece.length);
                System.arraycopy(piece, 0, joined, buffer.length, piece.length);
                buffer = joined;
            } else {
                return null;
            }
            if (buffer.length < expected) {
                return null;
            }
            byte[] frame = Arrays.copyOf(buffer, expected);
            buffer = new byte[0];
            expected = -1;
            return frame;
        }
    }
}
