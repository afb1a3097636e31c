/*
 * Static helpers that read device details, format the current time, AES-encrypt a string, and pack
 * relay or address settings into bit patterns. They share no state and can be called in any order.
 */
package com.garronex.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.garronex.model.JDKConfig;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtil {

    //手机型号
    public static String getPhoneModel(){
        return Build.MODEL;
    }
    //唯一标识
    public static String getAndroidID(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    //返回指定格式的当前时间
    public static String getCurrentTime(final String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }
    //加密
    public static byte[] encrypt(String data, String key) {
        try {
            SecretKeySpec aesKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

            // With NoPadding, data must be a multiple of 16 ASCII bytes and the key 16, 24 or 32
            // bytes; otherwise the exception is printed and rethrown unchecked.
            byte[] dataAS = data.getBytes(StandardCharsets.US_ASCII);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);

            return cipher.doFinal(dataAS);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
    public static String transbit(List<JDKConfig> configs) {

        String configzl = "";
        String configfj = "";
        // Relay n (1 to 24) sets index 24 - n, so relay 1 is the rightmost bit; action 1 marks
        // only the first pattern, 0 only the second, any other value both.
        char configTemzl[] = "000000000000000000000000".toCharArray();
        char configTemfj[] = "000000000000000000000000".toCharArray();
        for (int i = 0; i < configs.size(); i++) {
            if (1== configs.get(i).getAction()) {
                configTemzl[24 - configs.get(i).getRelayNo() ] = '1';
            } else if (0 == configs.get(i).getAction()) {
                configTemfj[24 - configs.get(i).getRelayNo()] = '1';
            } else {
                configTemzl[24 - configs.get(i).getRelayNo()] = '1';
                configTemfj[24 - configs.get(i).getRelayNo()] = '1';
            }
        }
        // Removing brackets, commas and spaces from Arrays.toString leaves a plain 24-digit binary
        // string.
        configzl = Arrays.toString(configTemzl).replaceAll("[\\[\\]\\s,]", "");
        configfj = Arrays.toString(configTemfj).replaceAll("[\\[\\]\\s,]", "");

        return ByteUtil.binaryToHex(configzl) + ByteUtil.binaryToHex(configfj);

    }


    public static byte tranbitHL(int addr, int state) {
        String config = "";
        char q[] = "0000".toCharArray();
        char s[] = "0000".toCharArray();
        // addr 1 to 4 picks one bit per nibble: the high nibble is that mask and the low nibble
        // holds the state there, e.g. addr 2, state 1 gives 00100010 = 0x22.
        q[4 - addr] = '1';
        if (0 == state) {
            s[4 - addr] = '0';
        } else {
            s[4 - addr] = '1';
        }
        config = Arrays.toString(q).replaceAll("[\\[\\]\\s,]", "") + Arrays.toString(s).replaceAll("[\\[\\]\\s,]", "");

        String hex = String.format("%02X", Long.parseLong(config, 2));

        // Values of 0x80 and up, as with addr 4, wrap to a negative byte.
        return (byte)Integer.parseInt(hex, 16);

    }
}
