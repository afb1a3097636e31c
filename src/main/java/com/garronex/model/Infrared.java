package com.garronex.model;

import java.io.Serializable;
import java.util.List;

/**
 * 绑定到红外设备的遥控设备（空调、电视等）
 */

public class Infrared implements Serializable {

    /**
     * hwName : 空调
     * type : 1 （"1"为空调）
     * brand : 格力
     * model : 型号
     */

    private String hwName;
    private String type;
    private String brand;
    private String model;
    /**
     * 码库：按键名和红外码
     */
    private List<HWVoice> hwVoiceList;

    public String getHwName() {
        return hwName;
    }

    public void setHwName(String hwName) {
        this.hwName = hwName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<HWVoice> getHwVoiceList() {
        return hwVoiceList;
    }

    public void setHwVoiceList(List<HWVoice> hwVoiceList) {
        this.hwVoiceList = hwVoiceList;
    }

    @Override
    public String toString() {
        return "Infrared{" +
                "hwName='" + hwName + '\'' +
                ", type='" + type + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", hwVoiceList=" + hwVoiceList +
                '}';
    }
}
