package com.garronex.model;

import java.util.List;

/**
 * 某个设备在各情景中的配置，用于生成下发给设备的场景配置指令
 */

public class SceneConfig {

    /**
     * deviceName : 灯控(1234567890AB)
     * deviceMac : 1234567890AB
     * type : JZS_DK
     * childType : 1
     * powerFlag : 0
     */

    private String deviceName;
    private String deviceMac;
    private String type;
    private int childType;
    private int powerFlag;
    private int rgb;
    private int light;
    /**
     * 该设备在每个情景中的动作
     */
    private List<SceneControl> sceneControlList;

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

    public int getPowerFlag() {
        return powerFlag;
    }

    public void setPowerFlag(int powerFlag) {
        this.powerFlag = powerFlag;
    }

    public int getRgb() {
        return rgb;
    }

    public void setRgb(int rgb) {
        this.rgb = rgb;
    }

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public List<SceneControl> getSceneControlList() {
        return sceneControlList;
    }

    public void setSceneControlList(List<SceneControl> sceneControlList) {
        this.sceneControlList = sceneControlList;
    }
}
