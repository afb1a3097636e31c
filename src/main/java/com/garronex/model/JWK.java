/*
 * Serializable record that ties a relay number and a name to a Device. toByteArray packs it as one
 * relay byte followed by the bytes converted from the device's MAC string.
 */
package com.garronex.model;

import com.core.utils.LogUtil;
import com.garronex.utils.ByteUtil;

import java.io.Serializable;

/**
 * 绑定到211智控的晶石物控
 */

public class JWK implements Serializable {
    private int relayNo;
    private String relayName;
    private Device device ;

    public int getRelayNo() {
        return relayNo;
    }

    public void setRelayNo(int relayNo) {
        this.relayNo = relayNo;
    }

    public String getRelayName() {
        return relayName;
    }

    public void setRelayName(String relayName) {
        this.relayName = relayName;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Returns null when no device is set. Otherwise the first byte is relayNo cut to eight bits,
     * so 300 becomes 44. It is followed by every byte hexStringToBytes gives for the MAC, so six
     * MAC bytes make a seven-byte result.
     */
    public byte[] toByteArray() {
        if (device!=null){
            LogUtil.Log("JWK-toByteArray:"+device.getDeviceMac());
            byte[] temp = ByteUtil.hexStringToBytes(device.getDeviceMac());
            byte[] cmd = new byte[1 + temp.length];
            cmd[0] = (byte) relayNo;
            System.arraycopy(temp, 0, cmd, 1, temp.length);
            return cmd;
        }
        return null;
    }
}
