package com.garronex.model;

import java.io.Serializable;
import java.util.List;

/**
 * 主机情景
 *
 * 情景保存在主机设备的 port 列表中，随设备列表由Gson保存到服务器。
 */

public class Scene implements Serializable {

    /**
     * id : 1
     * sceneNo : 157
     * sceneName : 欢迎场景
     */

    private int id;
    private int sceneNo;
    private String sceneName;
    /**
     * 情景中的设备及其动作
     */
    private List<Device> scenes;
    /**
     * UTouch是否可以控制该情景
     */
    private boolean enableUTouchControl;
    /**
     * 欢迎、回家情景的触发设备（门锁或取电）
     */
    private Device triggerDevice;
    /**
     * 离开情景绑定的门磁
     */
    private Device bindDevice;
    /**
     * 检测时间，分钟
     */
    private int detectTime;
    private String startTime;
    private String endTime;
    private List<String> times;
    private boolean enable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSceneNo() {
        return sceneNo;
    }

    public void setSceneNo(int sceneNo) {
        this.sceneNo = sceneNo;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public List<Device> getScenes() {
        return scenes;
    }

    public void setScenes(List<Device> scenes) {
        this.scenes = scenes;
    }

    public boolean isEnableUTouchControl() {
        return enableUTouchControl;
    }

    public void setEnableUTouchControl(boolean enableUTouchControl) {
        this.enableUTouchControl = enableUTouchControl;
    }

    public Device getTriggerDevice() {
        return triggerDevice;
    }

    public void setTriggerDevice(Device triggerDevice) {
        this.triggerDevice = triggerDevice;
    }

    public Device getBindDevice() {
        return bindDevice;
    }

    public void setBindDevice(Device bindDevice) {
        this.bindDevice = bindDevice;
    }

    public int getDetectTime() {
        return detectTime;
    }

    public void setDetectTime(int detectTime) {
        this.detectTime = detectTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<String> getTimes() {
        return times;
    }

    public void setTimes(List<String> times) {
        this.times = times;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "Scene{" +
                "id=" + id +
                ", sceneNo=" + sceneNo +
                ", sceneName='" + sceneName + '\'' +
                ", scenes=" + scenes +
                '}';
    }
}
