package com.garronex.model;

import java.io.Serializable;
import java.util.List;

/**
 * 主机及其下挂设备
 *
 * 设备列表由Gson整体保存到服务器（房间配置），再由Gson读回，所以字段保持简单类型。
 * 同一个类也用作情景中的设备项：action、light、rgb、volume、music 为该设备在情景中的动作。
 */

public class Device implements Serializable, Cloneable {

    /**
     * deviceName : 灯控(1234567890AB)
     * deviceMac : 1234567890AB
     * type : JZS_DK
     * childType : 1
     * isGateway : 0
     * action : -1
     */

    private String deviceName;
    private String deviceMac;
    private String type;
    private int childType;
    private String versionName;
    /**
     * 1 主机，0 下挂设备
     */
    private int isGateway;
    /**
     * 情景中的动作：-1未选中, 0关, 1开, 2反转
     */
    private int action;
    /**
     * 调光调色设备是否展开配置面板：1展开，0收起
     */
    private int isConfig;
    /**
     * 取电后的状态
     */
    private int powerFlag;
    private int light;
    /**
     * 颜色：白0, 绿1, 青2, 黄3, 紫4, 红5, 蓝6
     */
    private int rgb;
    private int red;
    private int green;
    private int blue;
    private int music;
    private int volume;
    private int musicMode;
    private String musicName;
    private String musicPwd;
    private int relayCount;
    private int isReverse;
    private int dorenDialogue;
    /**
     * 主机上的情景
     */
    private List<Scene> port;
    /**
     * 红外设备绑定的遥控设备（空调、电视等）
     */
    private List<Infrared> infraredList;
    /**
     * 24键开关绑定的晶石物控
     */
    private List<JWK> jWKList;
    /**
     * 温控绑定的红外设备
     */
    private Device wkBindhwDevice;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getChildType() {
        return childType;
    }

    public void setChildType(int childType) {
        this.childType = childType;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getIsGateway() {
        return isGateway;
    }

    public void setIsGateway(int isGateway) {
        this.isGateway = isGateway;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getIsConfig() {
        return isConfig;
    }

    public void setIsConfig(int isConfig) {
        this.isConfig = isConfig;
    }

    public int getPowerFlag() {
        return powerFlag;
    }

    public void setPowerFlag(int powerFlag) {
        this.powerFlag = powerFlag;
    }

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public int getRgb() {
        return rgb;
    }

    public void setRgb(int rgb) {
        this.rgb = rgb;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getMusic() {
        return music;
    }

    public void setMusic(int music) {
        this.music = music;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getMusicMode() {
        return musicMode;
    }

    public void setMusicMode(int musicMode) {
        this.musicMode = musicMode;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicPwd() {
        return musicPwd;
    }

    public void setMusicPwd(String musicPwd) {
        this.musicPwd = musicPwd;
    }

    public int getRelayCount() {
        return relayCount;
    }

    public void setRelayCount(int relayCount) {
        this.relayCount = relayCount;
    }

    public int getIsReverse() {
        return isReverse;
    }

    public void setIsReverse(int isReverse) {
        this.isReverse = isReverse;
    }

    public int getDorenDialogue() {
        return dorenDialogue;
    }

    public void setDorenDialogue(int dorenDialogue) {
        this.dorenDialogue = dorenDialogue;
    }

    public List<Scene> getPort() {
        return port;
    }

    public void setPort(List<Scene> port) {
        this.port = port;
    }

    public List<Infrared> getInfraredList() {
        return infraredList;
    }

    public void setInfraredList(List<Infrared> infraredList) {
        this.infraredList = infraredList;
    }

    public List<JWK> getjWKList() {
        return jWKList;
    }

    public void setjWKList(List<JWK> jWKList) {
        this.jWKList = jWKList;
    }

    public Device getWkBindhwDevice() {
        return wkBindhwDevice;
    }

    public void setWkBindhwDevice(Device wkBindhwDevice) {
        this.wkBindhwDevice = wkBindhwDevice;
    }

    /**
     * Shallow copy: the lists and bound devices are shared with the original.
     */
    @Override
    public Device clone() {
        try {
            return (Device) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns a copy ready to be shown in a scene list: unselected (action -1) with its settings
     * panel closed (isConfig 0). The device itself is left unchanged.
     */
    public Device reset() {
        Device device = clone();
        device.setAction(-1);
        device.setIsConfig(0);
        return device;
    }

    /**
     * Devices are the same device when their MACs are equal, ignoring case. Two devices without
     * a MAC are equal only when they are the same object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Device)) {
            return false;
        }
        Device device = (Device) o;
        return deviceMac != null && deviceMac.equalsIgnoreCase(device.deviceMac);
    }

    @Override
    public int hashCode() {
        return deviceMac != null ? deviceMac.toUpperCase().hashCode() : super.hashCode();
    }

    /** The name a device picker shows and searches. */
    @Override
    public String toString() {
        return deviceName;
    }
}
