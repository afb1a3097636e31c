package com.config.model;

/**
 * One external display device of /ucam3/setting/app/outDeviceList, with the room and template it
 * is bound to.
 */
public class ExtDevice {
    private String deviceId;
    private String roomNo;
    private String templateName;

    public String getDeviceId() {
        return deviceId;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getTemplateName() {
        return templateName;
    }
}
