/*
 * Turns device records, scene settings and plain values into command byte frames for home devices,
 * and keeps no state between calls. Most methods decode a device's hex MAC string into bytes and
 * append parameter bytes in a fixed order. They then pick a two-byte header from CmdHeader by
 * device type or child type and pass header and payload to the native configAABB, whose result is
 * returned. Other methods build JSON text and pass its bytes to the native configABCD; some of
 * them embed the hex text of an AABB frame built first. Scene methods can split their entries
 * across several frames and return them as a list in the order built. The native library is loaded
 * when the class initializes, and callers reach every method through the one instance from
 * getInstance.
 */
package com.garronex.core;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.core.utils.LogUtil;
import com.garronex.enumeration.DeviceType;
import com.garronex.model.Device;
import com.garronex.model.HWVoice;
import com.garronex.model.Infrared;
import com.garronex.model.JDKConfig;
import com.garronex.model.SceneConfig;
import com.garronex.model.SceneControl;
import com.garronex.utils.ByteUtil;
import com.garronex.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each builder reads only its arguments and returns a fresh array, so the methods can be called in
 * any order; the only static field is the shared instance.
 */
public class Protocol {

    static {
        // The library must load before any native method can run. It loads during class
        // initialization, so a missing library makes the first use of the class, getInstance
        // included, fail with an UnsatisfiedLinkError.
        System.loadLibrary("garronex");
    }

    /**
     * Created lazily by getInstance and then reused for the life of the class.
     */
    private static Protocol mProtocol;

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static Protocol getInstance() {
        if (mProtocol == null) {
            mProtocol = new Protocol();
        }

        return mProtocol;
    }

    /**
     * NZJ绑定网关
     *
     * @param deviceList list
     * @return byte[]
     */
    public byte[] bindNZJCmd(List<Device> deviceList) {
        // The payload is one count byte followed by six MAC bytes per device. For two devices it
        // is 2 * 6 + 1 = 13 bytes: the count 2, then the first MAC at index 1 and the second at
        // index 7.
        int size = deviceList.size();
        byte[] cmd = new byte[size * 6 + 1];
        cmd[0] = (byte) size;
        for (int i = 0; i < deviceList.size(); i++) {
            // Exactly six bytes are copied from each decoded MAC, so a MAC that decodes to fewer
            // than six bytes throws ArrayIndexOutOfBoundsException, and any bytes past the sixth
            // are dropped.
            System.arraycopy(ByteUtil.hexStringToBytes(deviceList.get(i).getDeviceMac()), 0, cmd, i * 6 + 1, 6);
        }

        // Only the first device's type picks the header for the whole batch, and get(0) throws on
        // an empty list. The RTZF branch keeps the same header as the default, and any unmatched
        // type also keeps HWBindZJ.
        String deviceType = deviceList.get(0).getType();
        byte[] cmdType = CmdHeader.HWBindZJ;
        if (DeviceType.JZS_RTHW.value.equalsIgnoreCase(deviceType)) {
            cmdType = CmdHeader.RTHWBindZJ;
        } else if (DeviceType.JZS_RTZF.value.equalsIgnoreCase(deviceType)) {
            cmdType = CmdHeader.HWBindZJ;
        } else if(DeviceType.JZS_MC.value.equalsIgnoreCase(deviceType)) {
            cmdType = CmdHeader.MCBindZJ;
        }
        // The two header bytes and the count-plus-MACs payload go to the native framer, and its
        // output is returned unchanged.
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 绑定主机
     *
     * @param zjDevice 主机
     * @param device   設備
     * @return byte[]
     */
    public byte[] bindZJCmd(Device zjDevice, Device device) {
        // Only the first 12 hex characters (6 bytes) of the device's MAC are used, and a shorter MAC
        // string throws StringIndexOutOfBoundsException. The host's full MAC follows them.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac().substring(0, 12));
        // The host's decoded MAC becomes the second half of the payload, after the device's six
        // MAC bytes.
        byte[] value = ByteUtil.hexStringToBytes(zjDevice.getDeviceMac());
        String type = device.getType();
        int childType = device.getChildType();
        // WKBindZJ is the fallback for any type the chain does not match, including a QD device
        // whose child type is neither 1 nor 2. For example, QD with child type 3 is sent with the
        // WK header.
        byte[] cmdType = CmdHeader.WKBindZJ;
        if (DeviceType.JZS_WK.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.WKBindZJ;
        } else if (DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.ZHWGBindZJ;
        } else if (DeviceType.JZS_QD.value.equalsIgnoreCase(type) && 1 == childType) {
            //强电
            cmdType = CmdHeader.QDBindZJ;
        } else if (DeviceType.JZS_QD.value.equalsIgnoreCase(type) && 2 == childType) {
            cmdType = CmdHeader.JQDBindZJ;
        } else if (DeviceType.JZS_MS.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.MSBindZJ;
        } else if (DeviceType.JZS_RADAR.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.RadarBindZG;
        } else if (DeviceType.JZS_SOS.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.SOSBindZJ;
        }

        return configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(macAddress, value));
    }

    public byte[] multKTWKCmd(Device device) {
        device.getType();

        // The temperature is 14 + 6 = 20, which controlWKCmd writes into both of the last two
        // payload bytes.
        byte[] value = controlWKCmd(device, 0x01, 0x01, 0x01, 14 + 6);
        // The "cmd" field holds the hex text of the complete AABB frame, not its raw bytes. The
        // outer frame is built by configABCD from this JSON text, encoded with the platform
        // default charset by getBytes().
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("code", 3);
            cmd.put("name", device.getDeviceName());
            cmd.put("cmd", ByteUtil.convertBytes2HexString(value));
            cmd.put("type", "59");
        } catch (JSONException e) {
            // A JSONException is only printed, so the object may go out with some fields missing
            // and the method still returns a frame.
            e.printStackTrace();
        }

        LogUtil.Log("ProtocolApi-multKTCmd-content:" + cmd.toString());
        return configABCD(cmd.toString().getBytes());
    }

    /**
     * Returns null when the device has no infrared list or an empty one, and also when no entry
     * has type "1" with a non-empty voice list.
     */
    public byte[] multKTHWCmd(Device device) {
        List<Infrared> infraredList = device.getInfraredList();
        if (null == infraredList || infraredList.isEmpty()) {
            return null;
        }

        byte[] value;
        for (Infrared infrared : infraredList) {
            // Only the first infrared entry whose type equals "1", ignoring case, and that has
            // voices is used. Its first voice code becomes the IR payload, and the method returns
            // at once, so later entries are never looked at.
            if ("1".equalsIgnoreCase(infrared.getType())) {
                List<HWVoice> hwVoiceList = infrared.getHwVoiceList();
                if (null == hwVoiceList || hwVoiceList.isEmpty()) {
                    continue;
                }

                value = controlHWCmd(device, hwVoiceList.get(0).getCode());
                JSONObject cmd = new JSONObject();
                try {
                    cmd.put("code", 3);
                    cmd.put("name", infrared.getHwName());
                    cmd.put("cmd", ByteUtil.convertBytes2HexString(value));
                    cmd.put("type", "53");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LogUtil.Log("ProtocolApi-multKTCmd-content:" + cmd.toString());
                return configABCD(cmd.toString().getBytes());
            }
        }

        return null;
    }

    /**
     * 多控开关组合命令
     *
     * @param device   设备
     * @param zjDevice 主机
     * @return byte[]
     */
    public byte[] multKTCmd(Device device, Device zjDevice) {
        // The payload is the host MAC first and the device MAC second, the reverse of the order
        // bindZJCmd uses.
        byte[] value = ByteUtil.hexStringToBytes(zjDevice.getDeviceMac());
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmdType = CmdHeader.WKControl;
        StringBuilder sb = new StringBuilder();
        String type = zjDevice.getType();
        // The "type" field starts as "59" and stays so only for the WK and ZHWG host types; every
        // other type is rewritten to "53" below.
        sb.append("59");
        if (DeviceType.JZS_WK.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.WKControl;
        } else if (DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.ZHWGControl;
        } else {
            // Inside this branch, HW and RTZF hosts get their own control headers. Any other type
            // keeps the WKControl header but still reports type "53": a host of unknown type
            // yields WKControl with "53".
            if (DeviceType.JZS_HW.value.equalsIgnoreCase(type)) {
                cmdType = CmdHeader.HWControl;
            } else if (DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)) {
                cmdType = CmdHeader.RTZFControl;
            }
            // The builder is cleared before "53" is appended, so the field never reads "5953".
            sb.delete(0, sb.length());
            sb.append("53");
        }
        // The frame is built first so that its hex text can go into the JSON "cmd" field; the
        // outer configABCD frame wraps that JSON.
        byte[] cmd = configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(value, macAddress));
        JSONObject mapCmd = new JSONObject();
        try {
            mapCmd.put("code", 3);
            mapCmd.put("name", zjDevice.getDeviceName());
            mapCmd.put("cmd", ByteUtil.convertBytes2HexString(cmd));
            mapCmd.put("type", sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.Log("ProtocolApi-multKTCmd-content:" + mapCmd.toString());
        return configABCD(mapCmd.toString().getBytes());
    }

    /**
     * 控制多控电控命令
     *
     * @param device device
     * @return byte[]
     */
    public byte[] controlDKCmd(Device device, int value) {
        // The payload is the MAC followed by one value byte. The (byte) cast keeps only the low
        // eight bits, so value 256 is sent as 0 and value 255 as 0xFF.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) value;

        byte[] cmdType = CmdHeader.DKControl;
        // The child type picks the header: 3 gives DLDKControl, 2 or 6 gives QDMBDKControl, 4
        // gives JDKControl, and any other value, 0 included, keeps DKControl.
        int childType = device.getChildType();
        if (3 == childType) {
            cmdType = CmdHeader.DLDKControl;
        } else if (2 == childType || 6 == childType) {
            cmdType = CmdHeader.QDMBDKControl;
        } else if (4 == childType) {
            cmdType = CmdHeader.JDKControl;
        }

        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 控制插座单路开关
     *
     * @param device device
     * @return byte[]
     */
    public byte[] controlTGDKCmd(Device device, int value) {
        // Same MAC-plus-one-byte layout as controlDKCmd, but the header is always TGDKControl
        // whatever the device type.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) value;

        byte[] cmdType = CmdHeader.TGDKControl;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 万能插座指令组合
     *
     * @param device device
     * @param red    sw
     * @param green  sw
     * @param blue   sw
     * @param a3     sw
     * @return byte[]
     */
    public byte[] controlTSDKCmd(Device device, int red, int green, int blue, int a3) {
        // Four parameter bytes follow the MAC in the order red, green, blue, a3. With a 6-byte MAC
        // the payload is 10 bytes, and each value is cut to its low eight bits.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 4];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);

        cmd[macAddress.length] = (byte) red;
        cmd[macAddress.length + 1] = (byte) green;
        cmd[macAddress.length + 2] = (byte) blue;
        cmd[macAddress.length + 3] = (byte) a3;

        byte[] cmdType = CmdHeader.TSDKControl;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 控制24J1路强电开关
     *
     * @param device device
     * @param action sw
     * @return byte[]
     */
    public byte[] control24JQDCmd(Device device, int action) {
        // Single action byte after the MAC, always under the JQDControl header.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) action;

        byte[] cmdType = CmdHeader.JQDControl;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 控制强电开关
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] controlQDCmd(Device device, int value) {
        // Single value byte after the MAC, always under the QDControl header.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) value;

        byte[] cmdType = CmdHeader.QDControl;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 控制红外命令
     *
     * @param device device
     * @param hwCode hwCode
     * @return byte[]
     */
    public byte[] controlHWCmd(Device device, String hwCode) {
        // The IR code is decoded from hex and placed after the MAC. A 6-byte MAC with code "0A0B"
        // gives an 8-byte payload ending 0x0A 0x0B.
        byte[] hwValue = ByteUtil.hexStringToBytes(hwCode);
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[hwValue.length + macAddress.length];

        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        System.arraycopy(hwValue, 0, cmd, macAddress.length, hwValue.length);

        byte[] cmdType = CmdHeader.HWControl;
        String type = device.getType();
        // HW and the fallback give HWControl, RTZF gives RTZFControl, and RADAR gives
        // RadarHWControl; the type is compared ignoring case.
        if (DeviceType.JZS_HW.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.HWControl;
        } else if (DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.RTZFControl;
        } else if (DeviceType.JZS_RADAR.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.RadarHWControl;
        }

        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 无线控制命令组合
     *
     * @param device      WK{}
     * @param powerFlag   sw
     * @param mode        sw
     * @param wind        sw
     * @param temperature sw
     * @return byte[]
     */
    public byte[] controlWKCmd(Device device, int powerFlag, int mode, int wind, int temperature) {
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        // Payload is the MAC plus five bytes, with the temperature written into both of the last
        // two. For a 6-byte MAC that is 11 bytes.
        byte[] cmd = new byte[macAddress.length + 1 + 1 + 1 + 1 + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) powerFlag;
        cmd[macAddress.length + 1] = (byte) mode;
        cmd[macAddress.length + 2] = (byte) wind;
        cmd[macAddress.length + 3] = (byte) temperature;
        cmd[macAddress.length + 4] = (byte) temperature;

        // ZHWG devices get ZHWGControl and every other type uses WKControl, the same split
        // multKTCmd uses for hosts.
        byte[] cmdType = CmdHeader.WKControl;
        String type = device.getType();
        if (DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.ZHWGControl;
        }

        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 重置智能密码锁
     *
     * @param device d
     * @return byte[]
     */
    public byte[] controlResetLock(Device device) {
        // The payload is the decoded MAC alone, with no parameter bytes.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());

        byte[] cmdType = CmdHeader.MSResetSecret;
        return configAABB(cmdType[0], cmdType[1], macAddress);
    }

    /**
     * 控制密码锁
     *
     * @param device           device
     * @param currentTimestamp currentTimestamp
     * @param key              key
     * @return byte[]
     */
    public byte[] controlLock(Device device, String currentTimestamp, String key) {
        // The fixed 22 bytes hold six MAC bytes and then up to 16 encrypted bytes from offset 6.
        // Any byte not written stays zero.
        byte[] cmd = new byte[22];
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);

        long value = System.currentTimeMillis() / 1000;
        // "02" plus the timestamp is padded with "0" to 16 characters before encryption. For
        // example, timestamp "1" gives the 3-character "021" before padding.
        String timeStamp = ByteUtil.rightPad("02" + currentTimestamp, 16, "0");
        // The key is used as-is when it matches this constant (ignoring case); any other key has
        // "XZL" appended first.
        byte[] encrypt = CommonUtil.encrypt(timeStamp, "PLACEHOLDER_KEY_".equalsIgnoreCase(key) ? key : key + "XZL");
        // Ciphertext shorter than 16 bytes leaves the tail zero, while a longer one throws
        // ArrayIndexOutOfBoundsException because it would pass the end of the 22-byte array.
        System.arraycopy(encrypt, 0, cmd, 6, encrypt.length);

        byte[] cmdType = CmdHeader.MSControl;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 窗帘控制
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] controlCLCmd(Device device, int value) {
        // VESDACLControl is the default, and only a device whose type matches JZS_CL, ignoring
        // case, gets CLControl.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) value;

        byte[] cmdType = CmdHeader.VESDACLControl;
        String type = device.getType();
        if (DeviceType.JZS_CL.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.CLControl;
        }

        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 门锁控制
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] controlMXCmd(Device device, int value) {
        // One value byte after the MAC, always under MXControl.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) value;

        byte[] cmdType = CmdHeader.MXControl;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 控制24J网关
     *
     * @param device device
     * @param wkNumber wkNumber
     * @param action   action
     * @return byte[]
     */
    public byte[] control24JWKCmd(Device device, int wkNumber, int action) {
        // For a 6-byte MAC the payload is 11 bytes: MAC, switch number, action, and then the fixed
        // bytes 0x01, 0x01 and 0x1A. Only the second and third of these five bytes vary with the
        // arguments.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1 + 1 + 1 + 1 + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) wkNumber;
        cmd[macAddress.length + 1] = (byte) action;

        cmd[macAddress.length + 1 + 1] = 0x01;
        cmd[macAddress.length + 1 + 1 + 1] = 0x01;
        cmd[macAddress.length + 1 + 1 + 1 + 1] = (byte) 0x1A;

        byte[] cmdType = CmdHeader.JWKControl;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 控制24J门锁
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] control24JMXCmd(Device device, int value) {
        // Same layout as controlMXCmd, but the header is JDKControl, the one controlDKCmd uses for
        // child type 4.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) value;

        byte[] cmdType = CmdHeader.JDKControl;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 控制485网关
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] control485MXCmd(Device device, int value) {
        // The MAC must decode to at least seven bytes. Six are copied into the payload, and the
        // seventh is combined with value through CommonUtil.tranbitHL to form the last byte.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] temp = new byte[6];
        System.arraycopy(macAddress, 0, temp, 0, 6);
        byte[] cmd = new byte[7];
        System.arraycopy(temp, 0, cmd, 0, 6);
        // Masking with 0xff turns the signed seventh byte into 0..255 before it is passed, so 0xF0
        // arrives as 240 rather than -16.
        cmd[6] = CommonUtil.tranbitHL(macAddress[6] & 0xff, value);

        byte[] cmdType = CmdHeader.Control485MX;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 控制情定门锁背光
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] controlBackLightCmd(Device device, int value) {
        // The 7-byte payload receives the whole MAC and then has index 6 set to value. A 7-byte
        // MAC has its last byte replaced, and an 8-byte MAC throws on the copy.
        byte[] cmd = new byte[7];
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[6] = (byte) value;

        byte[] cmdType = CmdHeader.QDMBDKBLControl;
        byte[] backLightCmd = configAABB(cmdType[0], cmdType[1], cmd);
        // The frame is logged as hex before it is returned, one of the few methods here that log a
        // device frame.
        LogUtil.Log("Protocol-controlBackLightCmd-cmd:" + ByteUtil.convertBytes2HexString(backLightCmd));
        return backLightCmd;
    }

    /**
     * 控制插座单火
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] controlTGMBCmd(Device device, int value) {
        // This overload sends one value byte under TGMBControl; the two-int overload below sends a
        // switch and a brightness byte under a different header.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) value;

        byte[] cmdType = CmdHeader.TGMBControl;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 控制插座背光
     *
     * @param device device
     * @param sw     bg
     * @param light  light
     * @return byte[]
     */
    public byte[] controlTGMBCmd(Device device, int sw, int light) {
        // The MAC is followed by sw and then light, each cut to a byte, under TGMBControlLight.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1 + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) sw;
        cmd[macAddress.length + 1] = (byte) light;

        byte[] cmdType = CmdHeader.TGMBControlLight;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 晾衣架控制
     *
     * @param device  device
     * @param channel channel
     * @param status  status
     * @return byte[]
     */
    public byte[] controlCRDKCmd(Device device, int channel, int status) {
        // Only the first 12 hex characters, six bytes, of the MAC are used, and a shorter MAC
        // string throws StringIndexOutOfBoundsException. Channel and status follow, giving 8
        // bytes.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac().substring(0, 12));
        byte[] cmd = new byte[macAddress.length + 2];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) channel;
        cmd[macAddress.length + 1] = (byte) status;

        byte[] cmdType = CmdHeader.ControlClothesRack;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 晾衣架配置地址码
     *
     * @param device device
     * @param bytes  bytes
     * @return byte[]
     */
    public byte[] configCRAddressCmd(Device device, byte[] bytes) {
        // Only bytes[0] and bytes[1] are sent after the 6-byte MAC. An array shorter than two
        // throws, and any elements after the second are ignored.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac().substring(0, 12));
        byte[] cmd = new byte[macAddress.length + 2];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = bytes[0];
        cmd[macAddress.length + 1] = bytes[1];

        byte[] cmdType = CmdHeader.ConfigClothesRackAddress;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 获取设备版本
     *
     * @param device device
     * @return byte[]
     */
    public byte[] getVersion(Device device) {
        // The MAC is followed by the fixed byte 0x53; the device is the only input.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = 0x53;

        byte[] cmdType = CmdHeader.DeviceVersion;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 一路插座配置默认开关界面
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] configTGMB(Device device, int value) {
        // Eight bytes follow the MAC: 0x19, value, four more 0x19, then 0x01 and 0x01. Value at
        // offset 1 is the only one taken from the caller.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 8];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = 0x19;
        cmd[macAddress.length + 1] = (byte) value;
        cmd[macAddress.length + 2] = 0x19;
        cmd[macAddress.length + 3] = 0x19;
        cmd[macAddress.length + 4] = 0x19;
        cmd[macAddress.length + 5] = 0x19;
        cmd[macAddress.length + 6] = 0x01;
        cmd[macAddress.length + 7] = 0x01;

        byte[] cmdType = CmdHeader.TGMBConfigDefault;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 密码锁与强电绑定
     *
     * @param device        device
     * @param qdZpDevice    qdZpDevice
     * @param msZpDeviceDef msZpDeviceDef
     * @return byte[]
     */
    public byte[] configMSBindQDCmd(Device device, Device qdZpDevice, Device msZpDeviceDef) {
        // The 18 bytes are three 6-byte slots: the QD device's MAC at 0, the lock's MAC at 6 and
        // the default device's MAC at 12. A MAC shorter than six bytes leaves zeros in its slot.
        byte[] cmd = new byte[18];
        byte[] msMac = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] qdMac = ByteUtil.hexStringToBytes(qdZpDevice.getDeviceMac());
        byte[] defaultMac = ByteUtil.hexStringToBytes(msZpDeviceDef.getDeviceMac());

        System.arraycopy(qdMac, 0, cmd, 0, qdMac.length);
        System.arraycopy(msMac, 0, cmd, 6, msMac.length);
        System.arraycopy(defaultMac, 0, cmd, 12, defaultMac.length);

        byte[] cmdType = CmdHeader.QDBindMS;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 密码锁与强电解绑
     *
     * @param device     device
     * @param qdZpDevice qdZpDevice
     * @return byte[]
     */
    public byte[] configMSUnBindQDCmd(Device device, Device qdZpDevice) {
        byte[] cmd = new byte[18];
        byte[] msMac = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] qdMac = ByteUtil.hexStringToBytes(qdZpDevice.getDeviceMac());
        // Unbinding reuses the QDBindMS header and layout, but fills the third slot with six 0xFF
        // bytes instead of a device MAC.
        byte[] defaultMac = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

        System.arraycopy(qdMac, 0, cmd, 0, qdMac.length);
        System.arraycopy(msMac, 0, cmd, 6, msMac.length);
        // The offset defaultMac.length * 2 is 12, the same third-slot position configMSBindQDCmd
        // writes to.
        System.arraycopy(defaultMac, 0, cmd, defaultMac.length * 2, defaultMac.length);

        byte[] cmdType = CmdHeader.QDBindMS;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 一路音乐配置名字
     *
     * @param device device
     * @param name   name
     * @return byte[]
     */
    public byte[] configMusicName(Device device, String name) {
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        // name.getBytes() uses the platform default charset, so the length depends on the
        // characters: "ab" adds 2 bytes, and non-ASCII characters can add more per character. The
        // payload is MAC, 0x02 and the name bytes.
        byte[] cmd = new byte[macAddress.length + 1 + name.getBytes().length];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = 0x02;
        System.arraycopy(name.getBytes(), 0, cmd, macAddress.length + 1, name.getBytes().length);

        byte[] cmdType = CmdHeader.MUSICConfigNamePwd;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 音响密码配置
     *
     * @param device device
     * @param pwd    pwd
     * @return byte[]
     */
    public byte[] configMusicPwd(Device device, String pwd) {
        // Same layout and header as configMusicName, with sub-code 0x03 in place of 0x02; the
        // three MUSICConfigNamePwd builders are told apart only by this byte.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1 + pwd.getBytes().length];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = 0x03;
        System.arraycopy(pwd.getBytes(), 0, cmd, macAddress.length + 1, pwd.getBytes().length);

        byte[] cmdType = CmdHeader.MUSICConfigNamePwd;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 音响默认开关状态
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] configMusicDefault(Device device, int value) {
        // Sub-code 0x01 followed by one value byte, under the same MUSICConfigNamePwd header as
        // the name and password builders.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1 + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = 0x01;
        cmd[macAddress.length + 1] = (byte) value;

        byte[] cmdType = CmdHeader.MUSICConfigNamePwd;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * Music控制
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] configMusicValueCmd(Device device, int value) {
        // Sub-code 0x0C and one value byte under MUSICControl. controlMusic uses the same header
        // but sends the value with no sub-code.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1 + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = 0x0C;
        cmd[macAddress.length + 1] = (byte) value;

        byte[] cmdType = CmdHeader.MUSICControl;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 控制音乐
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] controlMusic(Device device, int value) {
        // One raw value byte after the MAC under MUSICControl, with no sub-code byte between them.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) value;

        byte[] cmdType = CmdHeader.MUSICControl;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }


    /**
     * 配置密码锁时间
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] configLockTime(Device device, int value) {
        // Like controlLock, six MAC bytes and then up to 16 encrypted bytes at offset 6 in a
        // 22-byte payload. Unused bytes stay zero.
        byte[] cmd = new byte[22];
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);

        // The value becomes a zero-padded hex string with "XZL" appended, and that text is
        // right-padded with "0" to 16 characters before it is encrypted with the fixed key.
        String values = ByteUtil.hexStrLeftPad0(value, 4) + "XZL";
        String dataParams = ByteUtil.rightPad(values, 16, "0");
        byte[] dataCode = CommonUtil.encrypt(dataParams, "PLACEHOLDER_KEY_");
        String content = ByteUtil.convertBytes2HexString(dataCode);
        byte[] bytes = ByteUtil.hexStringToBytes(content);
        // The converted bytes go in at offset 6, and more than 16 of them would throw.
        System.arraycopy(bytes, 0, cmd, 6, bytes.length);

        byte[] cmdType = CmdHeader.MSConfigTime;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 配置密码锁长按开关门
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] configLockHeartTime(Device device, int value) {
        // Eight bytes: six MAC bytes and then the bytes decoded from the padded hex text of value,
        // from offset 6.
        byte[] cmd = new byte[8];
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);

        String values = ByteUtil.hexStrLeftPad0(value, 4);
        byte[] bytes = ByteUtil.hexStringToBytes(values);
        System.arraycopy(bytes, 0, cmd, 6, bytes.length);

        byte[] cmdType = CmdHeader.MSConfigHeart;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 配置密码锁密码
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] configLockKey(Device device, String value) {
        byte[] cmd = new byte[22];
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);

        // Unlike configLockTime, the key text gets "XZL" appended but is not padded to 16
        // characters before it is encrypted.
        String secret = value + "XZL";
        byte[] secretContent = CommonUtil.encrypt(secret, "PLACEHOLDER_KEY_");
        // As in the other lock builders, ciphertext longer than 16 bytes throws
        // ArrayIndexOutOfBoundsException, since the array holds 22 bytes and copying starts at 6.
        System.arraycopy(secretContent, 0, cmd, 6, secretContent.length);

        byte[] cmdType = CmdHeader.MSConfigSecret;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 万能插座校准
     *
     * @param device device
     * @param red    red
     * @param green  green
     * @param blue   blue
     * @return byte[]
     */
    public byte[] configTSDKCmd(Device device, int red, int green, int blue) {
        // Each colour takes two bytes, a zero and then the value, so the six bytes after the MAC
        // are 0, red, 0, green, 0, blue. Red 200 is written as 0xC8.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 6];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        int position = macAddress.length;
        cmd[position++] = (byte) 0;
        cmd[position++] = (byte) red;
        cmd[position++] = (byte) 0;
        cmd[position++] = (byte) green;
        cmd[position++] = (byte) 0;
        cmd[position++] = (byte) blue;

        byte[] cmdType = CmdHeader.TSDKConfigCalibration;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * Music场景配置
     *
     * @param scene scene
     * @return List
     */
    public List<byte[]> configMusicSceneCMD(SceneConfig scene) {
        List<byte[]> cmds = new ArrayList<>();
        byte[] macAddress = ByteUtil.hexStringToBytes(scene.getDeviceMac());

        // Controls whose getMusic() is 0 go to the single-config frame and all others go to the
        // scene frame; both filters keep the list order.
        List<SceneControl> musicScene = Stream.of(scene.getSceneControlList())
                .filter(sceneControl -> sceneControl.getMusic() == 0)
                .collect(Collectors.toList());

        List<SceneControl> sceneData = Stream.of(scene.getSceneControlList())
                .filter(sceneControl -> sceneControl.getMusic() != 0)
                .collect(Collectors.toList());

        // The method returns zero, one or two frames. An empty control list gives an empty list,
        // and a frame is added only when its group has entries.
        if (musicScene.size() > 0) {
            int size = musicScene.size();
            // Entries in this group are 8 bytes each after a count byte. Three such controls give
            // 3 * 8 + 1 = 25 bytes, which follow the MAC.
            byte[] cmd = new byte[size * 8 + 1];
            cmd[0] = (byte) size;
            for (int i = 0; i < size; i++) {
                byte[] sceneData1 = musicScene.get(i).toByteArray();
                System.arraycopy(sceneData1, 0, cmd, i * 8 + 1, sceneData1.length);
            }

            byte[] cmdType = CmdHeader.MUSICConfigSingle;
            cmds.add(configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(macAddress, cmd)));
        }

        if (sceneData.size() > 0) {
            int size = sceneData.size();
            // Entries in this group come from toMusicByteArray and are 9 bytes each. Two such
            // controls give 2 * 9 + 1 = 19 bytes after the MAC.
            byte[] cmd = new byte[size * 9 + 1];
            cmd[0] = (byte) size;
            for (int i = 0; i < size; i++) {
                byte[] sceneData1 = sceneData.get(i).toMusicByteArray();
                System.arraycopy(sceneData1, 0, cmd, i * 9 + 1, sceneData1.length);
            }

            byte[] cmdType = CmdHeader.MUSICConfigScene;
            cmds.add(configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(macAddress, cmd)));
        }

        return cmds;
    }

    /**
     * 配置窗帘场景
     *
     * @param scene scene
     * @return byte[]
     */
    public byte[] configVESDASceneCMD(SceneConfig scene) {
        byte[] macAddress = ByteUtil.hexStringToBytes(scene.getDeviceMac());
        List<SceneControl> sceneData = scene.getSceneControlList();
        int size = sceneData.size();
        int offset = 0;
        // Three header bytes: a fixed 1, the power flag and the entry count, then 8-byte entries
        // from offset 3. Two controls give 2 * 8 + 3 = 19 bytes, which follow the MAC.
        byte[] cmd = new byte[size * 8 + 3];
        cmd[offset++] = (byte) 1;
        cmd[offset++] = (byte) scene.getPowerFlag();
        cmd[offset++] = (byte) size;

        for (int i = 0; i < size; i++) {
            byte[] sceneData1 = sceneData.get(i).toByteArray();
            System.arraycopy(sceneData1, 0, cmd, i * 8 + 3, sceneData1.length);
        }

        byte[] cmdType = CmdHeader.VESDACLConfig;
        return configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(macAddress, cmd));
    }

    /**
     * 窗帘重启或者延时
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] configVESDACmd(Device device, int value) {
        // A single value byte under VESDACLConfig, the same header configVESDASceneCMD uses for
        // whole scenes.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) value;

        byte[] cmdType = CmdHeader.VESDACLConfig;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * Builds four bytes, three colour channels and a brightness byte, for the first TS scene
     * package.
     */
    private byte[] getRgbw(int powerFlag, int rgb, int light) {
        byte[] rgbw = new byte[4];
        // When the power flag is 0 all four bytes are zero, brightness included, whatever rgb and
        // light hold.
        if (powerFlag == 0) {
            return new byte[]{0, 0, 0, 0};
        }
        // Values 0 to 6 set each of the three channels to 0xFF or 0. Any other rgb leaves all
        // three at 0 but still sets brightness.
        switch (rgb) {
            case 0://白
                rgbw[0] = (byte) 0xFF;
                rgbw[1] = (byte) 0xFF;
                rgbw[2] = (byte) 0xFF;
                break;
            case 1://绿
                rgbw[0] = 0;
                rgbw[1] = (byte) 0xFF;
                rgbw[2] = 0;
                break;
            case 2://青
                rgbw[0] = 0;
                rgbw[1] = (byte) 0xFF;
                rgbw[2] = (byte) 0xFF;
                break;
            case 3://黄
                rgbw[0] = (byte) 0xFF;
                rgbw[1] = (byte) 0xFF;
                rgbw[2] = 0;
                break;
            case 4://紫
                rgbw[0] = (byte) 0xFF;
                rgbw[1] = 0;
                rgbw[2] = (byte) 0xFF;
                break;
            case 5://红
                rgbw[0] = (byte) 0xFF;
                rgbw[1] = 0;
                rgbw[2] = 0;
                break;
            case 6://蓝
                rgbw[0] = 0;
                rgbw[1] = 0;
                rgbw[2] = (byte) 0xFF;
                break;
        }

        // Brightness is cut to a byte. For example, rgb 3 with light 50 gives FF FF 00 32.
        rgbw[3] = (byte) light;
        return rgbw;
    }


    /**
     * 万能插座场景
     *
     * @param scene scene
     * @return list
     */
    public List<byte[]> configTSSceneCmd(SceneConfig scene) {
        List<byte[]> cmds = new ArrayList<>();

        byte[] macAddress = ByteUtil.hexStringToBytes(scene.getDeviceMac());
        List<SceneControl> sceneData = scene.getSceneControlList();
        int size = sceneData.size();

        // Entries are sent 17 per package, and the count rounds up: 40 entries give packageCount
        // 3.
        int packageCount = (int) Math.ceil(size / 17f);
        int index = 0;
        // Exactly four frames are always built, numbered 1 to 4 in cmd[0], even when only some of
        // them carry entries.
        for (int i = 0; i < 4; i++) {
            byte[] cmd = new byte[2];

            if (i == 0) {
                // The first package has a 6-byte header: index, four rgbw bytes at 1 to 4, and the
                // count at 5. Packages 2 to 4 have only index and count.
                cmd = new byte[6];
                byte[] rgbw = getRgbw(scene.getPowerFlag(), scene.getRgb(), scene.getLight());
                System.arraycopy(rgbw, 0, cmd, 1, rgbw.length);
            }
            cmd[0] = (byte) (i + 1);

            int splitCount = 17;
            // For 40 entries the counts are 17, 17, 6 and 0. With none at all, packageCount is 0
            // and all four frames carry count 0. With more than 68, no package is treated as last,
            // each takes 17, and only the first 68 entries are sent.
            if (packageCount - 1 == i) {
                // a full last package keeps all 17 entries
                splitCount = size % 17 == 0 ? 17 : size % 17;
            } else if (packageCount <= i) {
                splitCount = 0;
            } else {
                splitCount = 17;
            }
            cmd[cmd.length - 1] = (byte) splitCount;

            if (splitCount != 0) {
                byte[] packageCmd = null;
                // Each entry from toTSByteArray takes 12 bytes, and index runs across packages so
                // that each frame continues where the previous one stopped.
                byte[] sceneCmd = new byte[splitCount * 12];
                for (int j = 0; j < splitCount; j++) {
                    byte[] sceneData1 = sceneData.get(index++).toTSByteArray();
                    System.arraycopy(sceneData1, 0, sceneCmd, j * 12, sceneData1.length);

                    packageCmd = ByteUtil.copyArray(cmd, sceneCmd);
                }
                // After the loop packageCmd holds the header followed by all of this package's
                // entries, and it replaces cmd before the MAC is added in front.
                cmd = packageCmd;
            }

            byte[] cmdType = CmdHeader.TSDKConfig;
            cmds.add(configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(macAddress, cmd)));
        }

        return cmds;
    }

    /**
     * 配置插座指令
     *
     * @param scene scene
     * @return List
     */
    public List<byte[]> configTGSceneCmd(SceneConfig scene) {
        List<byte[]> cmds = new ArrayList<>();

        byte[] macAddress = ByteUtil.hexStringToBytes(scene.getDeviceMac());
        List<SceneControl> sceneData = scene.getSceneControlList();
        int size = sceneData.size();

        // Same four-frame split as configTSSceneCmd, but with 20 entries per package, so at most
        // 80 entries are sent.
        int packageCount = (int) Math.ceil(size / 20f);
        int index = 0;
        for (int i = 0; i < 4; i++) {
            byte[] cmd = new byte[2];

            if (i == 0) {
                // The first package's 3-byte header is index, brightness and count. Brightness is
                // forced to 0 when the power flag is 0.
                cmd = new byte[3];
                if (scene.getPowerFlag() == 0) {
                    cmd[1] = 0;
                } else {
                    cmd[1] = (byte) scene.getLight();
                }
            }

            cmd[0] = (byte) (i + 1);

            int splitCount = 20;
            if (packageCount - 1 == i) {
                // a full last package keeps all 20 entries
                splitCount = size % 20 == 0 ? 20 : size % 20;
            } else if (packageCount <= i) {
                splitCount = 0;
            } else {
                splitCount = 20;
            }
            cmd[cmd.length - 1] = (byte) splitCount;

            if (splitCount != 0) {
                // Each entry from toTGByteArray takes 9 bytes, placed after the package header.
                byte[] sceneCmd = new byte[splitCount * 9];
                for (int j = 0; j < splitCount; j++) {
                    byte[] sceneData1 = sceneData.get(index++).toTGByteArray();
                    System.arraycopy(sceneData1, 0, sceneCmd, j * 9, sceneData1.length);
                }
                cmd = ByteUtil.copyArray(cmd, sceneCmd);
            }

            byte[] cmdType = CmdHeader.TGDKConfig;
            // Every frame uses TGMBConfig when the scene type matches JZS_TGMB, and TGDKConfig
            // otherwise.
            if (DeviceType.JZS_TGMB.value.equalsIgnoreCase(scene.getType())) {
                cmdType = CmdHeader.TGMBConfig;
            }
            cmds.add(configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(macAddress, cmd)));
        }

        return cmds;
    }

    /**
     * 配置场景指令
     *
     * @param device device
     * @param value  value
     * @param mbList mbList
     * @return byte[]
     */
    public byte[] config24JSceneCmd(Device device, String value, List<JDKConfig> mbList) {
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        // The body is a fixed 17 bytes: a 1, a flag, the decoded scene-name bytes, and then the
        // bytes from CommonUtil.transbit. Unused bytes stay zero, and together the name and list
        // data must fit in 15 bytes or the copy throws.
        byte[] cmd = new byte[17];
        int offset = 0;

        cmd[offset++] = (byte) 1;
        // The flag is 2 when more than one config is given and 0 for one entry or an empty list.
        if (1 < mbList.size()) {
            cmd[offset++] = (byte) 2;
        } else {
            cmd[offset++] = (byte) 0;
        }

        byte[] sceneNameContent = ByteUtil.hexStringToBytes(value);
        System.arraycopy(sceneNameContent, 0, cmd, offset, sceneNameContent.length);
        offset += sceneNameContent.length;

        byte[] sceneContent = ByteUtil.hexStringToBytes(CommonUtil.transbit(mbList));
        System.arraycopy(sceneContent, 0, cmd, offset, sceneContent.length);

        byte[] cmdType = CmdHeader.JDKConfig;
        return configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(macAddress, cmd));
    }

    /**
     * 24j执行器绑定无线开关
     *
     * @param device device
     * @param wkList t
     * @return byte[]
     */
    public byte[] config24JbindWK(Device device, List<byte[]> wkList) {
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        // The layout is MAC, one count byte, then one 7-byte slot per entry. For a 6-byte MAC and
        // two entries that is 6 + 1 + 14 = 21 bytes.
        byte[] cmd = new byte[macAddress.length + 1 + wkList.size() * 7];
        int position = 0;
        System.arraycopy(macAddress, 0, cmd, position, macAddress.length);
        position += macAddress.length;
        cmd[position++] = (byte) wkList.size();

        for (int i = 0; i < wkList.size(); i++) {
            // The fixed start of 7 matches a 6-byte MAC plus the count byte, so this layout holds
            // only for MACs that decode to six bytes.
            System.arraycopy(wkList.get(i), 0, cmd, 7 + i * 7, wkList.get(i).length);
        }

        byte[] cmdType = CmdHeader.JBindWK;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 根据场景号控制场景
     *
     * @param device  device
     * @param sceneNo sceneNo
     * @return byte[]
     */
    public byte[] controlSceneCmdBySceneNo(Device device, int sceneNo) {
        // One scene-number byte follows the MAC; numbers above 255 keep only their low eight bits.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) sceneNo;

        byte[] cmdType = CmdHeader.SceneControl;
        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 485控制门锁
     *
     * @param gateway  gateway
     * @param device   device
     * @param lockType lockType
     * @return byte[]
     */
    public byte[] control485OpenMS(Device gateway, Device device, int lockType) {
        // The gateway's MAC comes first, then the lock's MAC and the lock-type byte, so with
        // 6-byte MACs the payload is 13 bytes.
        byte[] macAddress485 = ByteUtil.hexStringToBytes(gateway.getDeviceMac());
        byte[] macAddressMS = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmdData = new byte[macAddressMS.length + 1];
        System.arraycopy(macAddressMS, 0, cmdData, 0, macAddressMS.length);
        cmdData[macAddressMS.length] = (byte) lockType;

        byte[] cmdType = CmdHeader.Control485MS;
        return configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(macAddress485, cmdData));
    }

    /**
     * 窗帘反向
     *
     * @param device device
     * @param value  value
     * @return byte[]
     */
    public byte[] configCLReverse(Device device, int value) {
        // VESDACLConfigReverse is the default, and a JZS_CL device gets CLConfigReverse, the same
        // type split controlCLCmd uses.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] cmd = new byte[macAddress.length + 1];
        System.arraycopy(macAddress, 0, cmd, 0, macAddress.length);
        cmd[macAddress.length] = (byte) value;

        byte[] cmdType = CmdHeader.VESDACLConfigReverse;
        String type = device.getType();
        if (DeviceType.JZS_CL.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.CLConfigReverse;
        }

        return configAABB(cmdType[0], cmdType[1], cmd);
    }

    /**
     * 网关Wifi配网
     *
     * @param ssid     ssid
     * @param password password
     * @return byte[]
     */
    public byte[] configWifi(String ssid, String password) {
        // The JSON carries msgType "wifi", the ssid and the password under "psk", and its
        // default-charset bytes are framed by configABCD.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", "wifi");
            jsonObject.put("ssid", ssid);
            jsonObject.put("psk", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jsonObject.toString();
        // the password is kept out of the log
        LogUtil.Log("ProtocolApi-configWifi-ssid:" + ssid);
        return configABCD(json.getBytes());
    }

    /**
     * 配置场景指令
     *
     * @param scene scene
     * @return byte[]
     */
    public byte[] configSceneCmd(SceneConfig scene) {
        byte[] macAddress = ByteUtil.hexStringToBytes(scene.getDeviceMac());
        List<SceneControl> sceneData = scene.getSceneControlList();
        int size = sceneData.size();
        int offset = 0;

        // Two header bytes, the power flag and the count, come before the 8-byte entries. Three
        // controls give 3 * 8 + 2 = 26 bytes, which follow the MAC.
        byte[] cmd = new byte[size * 8 + 2];
        cmd[offset++] = (byte) scene.getPowerFlag();
        cmd[offset++] = (byte) size;

        for (int i = 0; i < size; i++) {
            byte[] sceneData1 = sceneData.get(i).toByteArray();
            System.arraycopy(sceneData1, 0, cmd, i * 8 + 2, sceneData1.length);
        }

        byte[] cmdType = CmdHeader.DKConfig;

        String type = scene.getType();
        int childType = scene.getChildType();
        // DK devices choose by child type: 3 gives DLDKConfig, 2 or 6 gives QDMBDKConfig, others
        // DKConfig. CL gives CLConfig, and MX with child type 1 or 3 gets its own header. An MX
        // device with child type 2, or any unmatched type, keeps DKConfig.
        if (DeviceType.JZS_DK.value.equalsIgnoreCase(type)) {
            if (3 == childType) {
                cmdType = CmdHeader.DLDKConfig;
            } else if (2 == childType || 6 == childType) {
                cmdType = CmdHeader.QDMBDKConfig;
            } else {
                cmdType = CmdHeader.DKConfig;
            }
        } else if (DeviceType.JZS_CL.value.equalsIgnoreCase(type)) {
            cmdType = CmdHeader.CLConfig;
        } else if (DeviceType.JZS_MX.value.equalsIgnoreCase(type) && 1 == childType) {
            cmdType = CmdHeader.MXConfig;
        } else if (DeviceType.JZS_MX.value.equalsIgnoreCase(type) && 3 == childType) {
            // 485门锁
            cmdType = CmdHeader.Config485MX;
        }

        return configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(macAddress, cmd));
    }

    /**
     * 直接发送ABCD指令
     *
     * @param json json
     * @return byte[]
     */
    public byte[] sendABCDCmd(String json) {
        // The JSON text is logged in full and then framed as given, with no checks on its content.
        LogUtil.Log("ProtocolApi-sendABCDCmd-json:" + json);
        return configABCD(json.getBytes());
    }

    /**
     * 设置多个设备弹窗
     *
     * @param enable enable
     * @return byte[]
     */
    public byte[] enableMultDialog(boolean enable) {
        // The JSON has msgType "multi_single_config" and the boolean under "enable".
        JSONObject content = new JSONObject();
        try {
            content.put("msgType", "multi_single_config");
            content.put("enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = content.toString();
        LogUtil.Log("ProtocolApi-enableMultDialog-json:" + json);
        return configABCD(json.getBytes());
    }

    /**
     * MQTT上报数据
     *
     * @param enable enable
     * @return byte[]
     */
    public byte[] enableMQTTCommand(boolean enable) {
        // Same shape as enableMultDialog but with msgType "config".
        JSONObject content = new JSONObject();
        try {
            content.put("msgType", "config");
            content.put("enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = content.toString();
        LogUtil.Log("ProtocolApi-enableMQTTCommand-json:" + json);
        return configABCD(json.getBytes());
    }

    /**
     * 密码锁绑定
     *
     * @param gateway gateway
     * @param lock    lock
     * @param type    type
     * @return byte[]
     */
    public byte[] bind485MS(Device gateway, Device lock, Device type) {
        // The payload order follows the parameters as used here: the lock's MAC first, then the
        // gateway's, then the MAC of the device passed as type.
        byte[] macAddress485 = ByteUtil.hexStringToBytes(lock.getDeviceMac());
        byte[] macAddressMS = ByteUtil.hexStringToBytes(gateway.getDeviceMac());
        byte[] macAddressZJ = ByteUtil.hexStringToBytes(type.getDeviceMac());
        byte[] bindData = ByteUtil.copyArray(macAddressMS, macAddressZJ);

        byte[] cmdType = CmdHeader.Bind485MS;
        return configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(macAddress485, bindData));
    }

    /**
     * 雷达配置
     *
     * @param device  device
     * @param cmdType cmdType
     * @param cmdData cmdData
     * @return byte[]
     */
    public byte[] configRadar(Device device, byte[] cmdType, String cmdData) {
        // The caller supplies the header, which needs at least two elements. The text's
        // default-charset bytes follow the MAC.
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] content = cmdData.getBytes();
        return configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(macAddress, content));
    }

    /**
     * Same as the String overload, but the MAC is followed by exactly one raw byte.
     */
    public byte[] configRadar(Device device, byte[] cmdType, byte cmdData) {
        byte[] macAddress = ByteUtil.hexStringToBytes(device.getDeviceMac());
        byte[] content = new byte[]{cmdData};
        return configAABB(cmdType[0], cmdType[1], ByteUtil.copyArray(macAddress, content));
    }


    /**
     * Implemented in the native library and called only from within this class, by every builder
     * that sends JSON.
     */
    private native byte[] configABCD(byte[] cmdData);

    /**
     * Implemented in the native library. It receives the two header bytes and the payload and
     * returns the framed bytes that nearly every builder here returns directly.
     */
    public native byte[] configAABB(byte cmdType0, byte cmdType1, byte[] cmdData);

    public native byte[] report(byte[] cmdData);
    public native int success(byte[] reqBuffer, byte[] respBuffer);


}
