package com.garronex.model;

import java.io.Serializable;

/**
 * 主机AABB系列上报（门磁、人体感应、雷达、按键等），帧头 0xAA 0xBB
 *
 * deviceMac : 上报设备的MAC（帧的第5-10字节）
 * value : 上报值（帧的第11字节）
 * type : 设备类型，由界面按MAC查到的设备类型填入
 * time : 收到上报的时间 yyyy/MM/dd HH:mm:ss
 */

public class AABBReport implements Serializable {

    private String deviceMac;
    private byte value;
    private String type;
    private String time;

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public byte getValue() {
        return value;
    }

    public void setValue(byte value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "AABBReport{" +
                "deviceMac='" + deviceMac + '\'' +
                ", value=" + value +
                ", type='" + type + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
