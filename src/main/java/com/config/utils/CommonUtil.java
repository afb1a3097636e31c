/*
 * Static helpers with no shared state: clipboard and device-identity lookups, non-repeating random
 * draws, a byte-sum checksum, stream reading, manifest lookups, a phone-number check, a packed
 * control byte and device-type labels. getXNRandom builds on generateRandomNumber, and
 * getAndroidID reads through the context held by APP rather than a caller's.
 */
package com.config.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.config.APP;
import com.core.utils.ByteUtil;
import com.garronex.enumeration.DeviceType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Random;

public class CommonUtil {

    /**
     * 复制内容到剪切板
     *
     * @param context
     * @param copyStr
     */
    public static void copyContentToClipboard(Context context,String copyStr) {
        // Setting the primary clip replaces whatever the clipboard held before.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", copyStr);
        clipboardManager.setPrimaryClip(clipData);
    }


    /**
     * 获取手机型号
     *
     * @return
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 获取ANDROID_ID
     *
     * @return
     */
    public static String getAndroidID() {
        return Settings.Secure.getString(APP.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @param max       生成的随机数最大值
     * @param min       生成的随机数最小值
     * @param resultNum 从n个随机数中抽取resultNum个不重复的数
     * @return
     */
    public static int[] generateRandomNumber(int max, int min, int resultNum) {
        //确保 max > min
        if (max < min) {
            // Swapping lets callers pass the bounds in either order; getXNRandom's (0, 9) becomes
            // min 0 and max 9.
            int temp = min;
            min = max;
            max = temp;
        }
        //生成max - min个数
        int[] bounds = new int[max - min];
        // The pool holds min through max - 1, so for min 0 and max 9 it is the nine values 0 to 8.
        // resultNum must not exceed this count, or nextInt receives a zero bound and throws
        // IllegalArgumentException.
        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = min + i;
        }
        int[] result = new int[resultNum];
        Random rdm = new Random();
        int index = 0;
        for (int i = 0; i < result.length; i++) {
            /*
             * 生成[0,bounds.length-i)之间的随机数 ,这样就可以保证不会重复
             */
            index = Math.abs(rdm.nextInt(bounds.length - i));
            // Partial Fisher-Yates shuffle: the index is drawn from the first bounds.length - i
            // slots, and the chosen value is swapped into the last of them, which the next pass
            // excludes, so no value repeats. With pool [0,1,2] and index 0, result gets 0, the
            // pool becomes [2,1,0], and the next draw comes only from [2,1].
            result[i] = bounds[index];
            int temp = bounds[index];
            bounds[index] = bounds[bounds.length - 1 - i];
            bounds[bounds.length - 1 - i] = temp;
        }
        return result;
    }

    /**
     * Joins four distinct digits from 0 to 8 as text, so draws 3, 0, 7, 1 give "3071"; the leading
     * String literal makes each + append the digit rather than add it.
     */
    public static String getXNRandom() {
        int nums[] = CommonUtil.generateRandomNumber(0, 9, 4);
        return "" + nums[0] + nums[1] + nums[2] + nums[3];
    }

    /**
     * Overwrites the caller's last byte with the sum of the earlier bytes, wrapping modulo 256
     * through the byte cast in +=, then passes the whole array to ByteUtil.convertBytes2HexString.
     * For leading bytes 01 02 FF the sum is 1 + 2 - 1 = 2, so the last byte becomes 02. Zeroing
     * first keeps the slot's old value out of the sum.
     */
    public static String checkCode(byte data[]) {
        data[data.length -1] = 0;
        for (int i = 0; i < data.length - 1; i++) {
            data[data.length - 1] += data[i];
        }
        return ByteUtil.convertBytes2HexString(data);
    }

    /**
     * Appends "\n" after every line, so "\r\n" endings become "\n" and a final newline appears
     * even if the input had none. An IOException, including an unknown encoding name, is printed
     * and the text read so far is returned; closing the reader also closes the stream.
     */
    public static String toString(InputStream is, String encoding) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, encoding))) {
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public static String toString(InputStream is) {
        return toString(is, "utf-8");
    }

    /**
     * A lookup failure on the package name gives the empty string, while a key absent from the
     * meta-data gives null from Bundle.getString.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    //获取自身apk版本，如：1.1.1.1
    public static String getVersion(Context mContext) {
        try {
            PackageInfo info = mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * matches needs the whole string to fit, so exactly eleven digits are required: a 1, then 3 to
     * 9, then nine more; "13812345678" passes, while "12812345678" or a "+86" prefix fails.
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        String telRegex = "[1][3456789]\\d{9}";
        return mobiles.matches(telRegex);
    }

    /**
     * Packs a one-hot address into the high nibble and a state bit at the same position in the low
     * nibble, with bit addr - 1 used for addr 1 to 4. Addr 1 with state 1 gives "0001" + "0001" =
     * 0x11; addr 4 with state 0 gives "1000" + "0000" = 0x80, which the cast stores as -128.
     */
    public static byte tranbitHL(int addr, int state) {
        char a24code[] = "0000".toCharArray();
        char a13code[] = "0000".toCharArray();
        a24code[4 - addr] = '1';
        a13code[4 - addr] = state == 0 ? '0' : '1';
        // Arrays.toString yields text like "[0, 0, 0, 1]"; the regex strips brackets, commas and
        // spaces to leave the bare bits.
        String binStrA = Arrays.toString(a24code).replaceAll("[\\[\\]\\s,]", "");
        String binStrB = Arrays.toString(a13code).replaceAll("[\\[\\]\\s,]", "");
        long numA = Long.parseLong((binStrA + binStrB), 2);
        String h16Strr = String.format("%02X", numA);
        return (byte) Integer.parseInt(h16Strr, 16);
    }

    /**
     * Checks each DeviceType value case-insensitively in order, then the codes "1" to "4", and
     * returns the first match's label. Each check calls equalsIgnoreCase on the constant, so null
     * matches nothing and, like any unknown code, falls through to the final label.
     */
    public static String getTypeName(String deviceType){

        if(DeviceType.NB_AP.value.equalsIgnoreCase(deviceType)){
            return  "A2Pro";
        }else  if(DeviceType.NB_YW.value.equalsIgnoreCase(deviceType)){
            return "智能管家";
        }else  if(DeviceType.NB_BZ.value.equalsIgnoreCase(deviceType)){
            return "黑色主机";
        }else  if(DeviceType.NB_BLE.value.equalsIgnoreCase(deviceType)){
            return "外接蓝牙";
        }else  if(DeviceType.JZS_CL.value.equalsIgnoreCase(deviceType)){
            return "窗帘";
        }else  if(DeviceType.JZS_HW.value.equalsIgnoreCase(deviceType)){
            return "红外";
        }
        else  if(DeviceType.JZS_MC.value.equalsIgnoreCase(deviceType)){
            return "门磁";
        }else  if(DeviceType.JZS_WK.value.equalsIgnoreCase(deviceType)){
            return "温控";
        }else  if(DeviceType.JZS_ZHWG.value.equalsIgnoreCase(deviceType)){
            return "空调小网关";
        }else  if(DeviceType.JZS_RTZF.value.equalsIgnoreCase(deviceType)){
            return "人体乐控";
        }else  if(DeviceType.JZS_RTHW.value.equalsIgnoreCase(deviceType)){
            return "人体红外";
        }else  if(DeviceType.JZS_MF.value.equalsIgnoreCase(deviceType)){
            return "魔方";
        }else  if(DeviceType.JZS_MX.value.equalsIgnoreCase(deviceType)){
            return "门显";
        }else  if(DeviceType.JZS_MB.value.equalsIgnoreCase(deviceType)){
            return "面板";
        }else  if(DeviceType.JZS_QDMB.value.equalsIgnoreCase(deviceType)){
            return "强电面板";
        }else  if(DeviceType.JZS_MS.value.equalsIgnoreCase(deviceType)){
            return "门锁";
        }else  if(DeviceType.JZS_QD.value.equalsIgnoreCase(deviceType)){
            return "取电";
        }else  if(DeviceType.JZS_DLDK.value.equalsIgnoreCase(deviceType)){
            return "多路灯端";
        }else  if(DeviceType.JZS_24J.value.equalsIgnoreCase(deviceType)){
            return "Smart 24J";
        }else  if(DeviceType.JZS_MUSIC.value.equalsIgnoreCase(deviceType)){
            return "蓝牙音乐";
        }else  if(DeviceType.JZS_TG.value.equalsIgnoreCase(deviceType)){
            return "调光灯";
        }else  if(DeviceType.JZS_TS.value.equalsIgnoreCase(deviceType)){
            return "调色灯";
        }else  if(DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(deviceType)){
            return "威仕达窗帘";
        }else  if(DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(deviceType)){
            return "电机窗帘";
        }else  if(DeviceType.JZS_TGMB.value.equalsIgnoreCase(deviceType)){
            return "调光面板";
        }else  if(DeviceType.JZS_UCAM485.value.equalsIgnoreCase(deviceType)){
            return "Ucam 485";
        }else  if(DeviceType.JZS_CLOTHES_RACK.value.equalsIgnoreCase(deviceType)){
            return "晾衣架";
        } else  if(DeviceType.JZS_WK_XN.value.equalsIgnoreCase(deviceType)){
            return "虚拟温控";
        }else  if(DeviceType.JZS_SOS.value.equalsIgnoreCase(deviceType)){
            return "SOS";
        } else  if(DeviceType.JZS_RADAR.value.equalsIgnoreCase(deviceType)){
            return "雷达人感";
        }else if("1".equalsIgnoreCase(deviceType)){
            return "红外空调";
        }else if("2".equalsIgnoreCase(deviceType)){
            return "红外机顶盒";
        }else if("3".equalsIgnoreCase(deviceType)){
            return "红外投影仪";
        }else if("4".equalsIgnoreCase(deviceType)){
            return "红外电视";
        }else{
            return "灯控";
        }
    }

}
