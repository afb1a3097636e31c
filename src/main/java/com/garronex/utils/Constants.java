/*
 * Holds BLE GATT service and characteristic UUID strings, including a separate voice service, plus
 * a key string for encryption.
 */
package com.garronex.utils;

public class Constants {
    //BLE UUID
    public final static String GATTCharacUUID = "0000FFE2-0000-1000-8000-00805F9B34FB";
    public final static String GATTServiceUUID = "0000FFE0-0000-1000-8000-00805F9B34FB";

    //语音 UUID
    public final static String GATTServiceVoiceUUID = "1B7E8251-2877-41C3-B46E-CF057C562023";
    public final static String GATTServiceVoiceUUID1 = "77617974-726f-6e69-6332-000248626c65";
    public final static String GATTCharacVoiceUUID = "40B7DE33-93E4-4C8B-A876-D833B415A6CE";

    //加密key
    public final static String MSKey = "YOUR_16_BYTE_KEY";
}
